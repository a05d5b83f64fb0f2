/*
 * Holds one tier's thresholds and lets code read or set them by SpeedMetric, so callers can loop
 * over the metrics instead of naming each field. getInequalityTest tells which direction beats a
 * threshold, and Builder collects the same three values one metric at a time.
 */
package meteor.test.and.grade.internet.connection.speed.dataobjects.performance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The thresholds of one tier: latency in ms, download and upload in kbps.
 */
public class PerformanceRequirement {

    public enum SpeedMetric {
        LATENCY, DOWNLOAD, UPLOAD
    }

    public enum InequalityTest {
        GREATER_BETTER, LESS_BETTER
    }

    public final Performance performance;
    public final long latency;
    public final long download;
    public final long upload;

    public PerformanceRequirement(Performance performance, long latency, long download, long upload) {
        this.performance = performance;
        this.latency = latency;
        this.download = download;
        this.upload = upload;
    }

    /**
     * Reads the keys performance, latency, download and upload; a missing key throws
     * JSONException, and a performance name that is not an enum constant throws
     * IllegalArgumentException from valueOf.
     */
    public PerformanceRequirement(JSONObject source) throws JSONException {
        this(Performance.valueOf(source.getString("performance")), source.getLong("latency"),
                source.getLong("download"), source.getLong("upload"));
    }

    public long getValue(SpeedMetric metric) {
        switch (metric) {
            case LATENCY:
                return latency;
            case DOWNLOAD:
                return download;
            // With the current metrics only UPLOAD reaches this branch.
            default:
                return upload;
        }
    }

    /** Lower latency is better; higher download and upload are. */
    public static InequalityTest getInequalityTest(SpeedMetric metric) {
        return metric == SpeedMetric.LATENCY ? InequalityTest.LESS_BETTER : InequalityTest.GREATER_BETTER;
    }

    /**
     * Mutable counterpart whose fields start at zero and null until set.
     */
    public static class Builder {
        public Performance performance;
        public long latency;
        public long download;
        public long upload;

        public void set(SpeedMetric metric, long value) {
            switch (metric) {
                case LATENCY:
                    latency = value;
                    break;
                case DOWNLOAD:
                    download = value;
                    break;
                default:
                    upload = value;
            }
        }
    }
}
