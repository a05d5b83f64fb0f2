/*
 * Lists the rating tiers from best to worst, each with the string resource of its label, so
 * AWESOME has ordinal 0.
 */
package meteor.test.and.grade.internet.connection.speed.dataobjects.performance;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Rating tiers, best first.
 */
public enum Performance {
    AWESOME(R.string.performance_awesome),
    VERY_GOOD(R.string.performance_very_good),
    OK(R.string.performance_ok),
    POOR(R.string.performance_poor);

    public final int labelRes;

    Performance(int labelRes) {
        this.labelRes = labelRes;
    }
}
