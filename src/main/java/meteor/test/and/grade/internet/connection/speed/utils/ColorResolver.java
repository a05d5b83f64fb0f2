/*
 * Enum singleton that holds the application context and maps each Performance tier to a colour
 * resource through Context.getColor.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import android.content.Context;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;

/**
 * The colours of the rating tiers; init must run before a colour is asked for.
 */
public enum ColorResolver {
    INSTANCE;

    public Context context;

    public void init(Context context) {
        // Keeps the application context, so the static singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /** The tier's colour; null (not rated) gives gray. */
    public int getColorForPerformance(Performance performance) {
        if (performance == null) {
            return context.getColor(R.color.gray);
        }
        switch (performance) {
            case AWESOME:
                return context.getColor(R.color.performance_awesome);
            case VERY_GOOD:
                return context.getColor(R.color.performance_very_good);
            case OK:
                return context.getColor(R.color.performance_ok);
            // Every tier not listed above gets the poor colour.
            default:
                return context.getColor(R.color.performance_poor);
        }
    }
}
