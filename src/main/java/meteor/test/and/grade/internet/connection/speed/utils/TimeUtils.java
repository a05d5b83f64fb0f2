/*
 * Holds Timeframe, whose constants carry a span in milliseconds and compute the start of a window
 * that ends now.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

/**
 * Time spans the results are shown for.
 */
public final class TimeUtils {

    public enum Timeframe {
        DAY(24L * 60 * 60 * 1000),
        WEEK(7L * 24 * 60 * 60 * 1000),
        /**
         * MONTH is a fixed 30 days, that is 2,592,000,000 ms.
         */
        MONTH(30L * 24 * 60 * 60 * 1000),
        ALL(Long.MAX_VALUE);

        private final long lengthMillis;

        Timeframe(long lengthMillis) {
            this.lengthMillis = lengthMillis;
        }

        public long getLengthMillis() {
            return lengthMillis;
        }

        /** The earliest time the timeframe covers, counted back from now; 0 for ALL. */
        public long since(long now) {
            // ALL is handled apart because now minus Long.MAX_VALUE would be a large negative
            // number; DAY at now = 100,000,000 gives 13,600,000.
            return this == ALL ? 0 : now - lengthMillis;
        }
    }
}
