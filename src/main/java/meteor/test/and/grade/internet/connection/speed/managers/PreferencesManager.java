/*
 * Process-wide singleton over one SharedPreferences file named after the package plus
 * "_preferences". Every getter reads that file afresh through a context, and every setter writes
 * with apply(). Boolean flags default to true when unset. The map filter is stored as its enum
 * name and mapped on to a TimeUtils.Timeframe, so getTimeframe depends on getMapFilter.
 */
package meteor.test.and.grade.internet.connection.speed.managers;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils;

/**
 * The app's preferences, in the application's default SharedPreferences file.
 */
public final class PreferencesManager {
    private static final PreferencesManager INSTANCE = new PreferencesManager();

    static final String PREF_DATA_COLLECTION_ENABLED = "pref_data_collection_enabled";
    static final String PREF_DATA_COLLECTION_CONSENT = "pref_data_collection_consent";

    /**
     * Each state carries an int value: OFF is 0 and ON is 1.
     */
    public enum DataCollection {
        OFF(0), ON(1);

        public final int value;

        DataCollection(int value) {
            this.value = value;
        }
    }

    /** The map's timeframe filters. */
    public enum MapFilter {
        /**
         * Each filter maps one-to-one onto the Timeframe of the same name; setMapFilter stores the
         * constant's name, so renaming a constant leaves earlier saved values unmatched.
         */
        DAY(TimeUtils.Timeframe.DAY), WEEK(TimeUtils.Timeframe.WEEK), MONTH(TimeUtils.Timeframe.MONTH), ALL(TimeUtils.Timeframe.ALL);

        public final TimeUtils.Timeframe timeframe;

        MapFilter(TimeUtils.Timeframe timeframe) {
            this.timeframe = timeframe;
        }
    }

    public static PreferencesManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences(Context context) {
        // The name matches the file that PreferenceManager's default preferences use, so a package
        // a.b reads "a.b_preferences".
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getPreferences() {
        return getPreferences(Application.getAppContext());
    }

    /** Data collection is on until the user turns it off. */
    public boolean isDataCollectionEnabled() {
        return getPreferences().getBoolean(PREF_DATA_COLLECTION_ENABLED, true);
    }

    public void setDataCollectionEnabled(boolean enabled) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following getter already sees the new value.
        getPreferences().edit().putBoolean(PREF_DATA_COLLECTION_ENABLED, enabled).apply();
    }

    public void setDataCollectionConsent(boolean consent) {
        getPreferences().edit().putBoolean(PREF_DATA_COLLECTION_CONSENT, consent).apply();
    }

    public boolean isDrawerEnabled() {
        return getPreferences().getBoolean("pref_drawer_enabled", true);
    }

    public boolean isPagerSwipeEnabled() {
        return getPreferences().getBoolean("pref_pager_swipe_enabled", true);
    }

    /** The monster (the hint character) shows until the user closes it. */
    public boolean isMonsterEnabled() {
        return getPreferences().getBoolean("pref_monster_enabled", true);
    }

    public void setMonsterEnabled(boolean enabled) {
        getPreferences().edit().putBoolean("pref_monster_enabled", enabled).apply();
    }

    public boolean isRatingEnabled() {
        return getPreferences().getBoolean("pref_rating_enabled", true);
    }

    /** The map's filter, a week until the user picks another. */
    public MapFilter getMapFilter() {
        // With nothing stored WEEK is used; a stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        return MapFilter.valueOf(getPreferences().getString("pref_map_filter", MapFilter.WEEK.name()));
    }

    public void setMapFilter(MapFilter filter) {
        getPreferences().edit().putString("pref_map_filter", filter.name()).apply();
    }

    public TimeUtils.Timeframe getTimeframe() {
        // An unset preference gives WEEK here, that is seven days.
        return getMapFilter().timeframe;
    }
}
