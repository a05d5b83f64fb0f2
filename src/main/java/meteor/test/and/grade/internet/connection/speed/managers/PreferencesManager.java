package meteor.test.and.grade.internet.connection.speed.managers;

import android.content.Context;
import android.content.SharedPreferences;

import meteor.test.and.grade.internet.connection.speed.Application;

/**
 * The app's preferences, in the application's default SharedPreferences file.
 */
public final class PreferencesManager {
    private static final PreferencesManager INSTANCE = new PreferencesManager();

    static final String PREF_DATA_COLLECTION_ENABLED = "pref_data_collection_enabled";
    static final String PREF_DATA_COLLECTION_CONSENT = "pref_data_collection_consent";

    public enum DataCollection {
        OFF(0), ON(1);

        public final int value;

        DataCollection(int value) {
            this.value = value;
        }
    }

    public static PreferencesManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return getPreferences(Application.getAppContext());
    }

    /** Data collection is on until the user turns it off. */
    public boolean isDataCollectionEnabled() {
        return getSharedPreferences().getBoolean(PREF_DATA_COLLECTION_ENABLED, true);
    }

    public void setDataCollectionEnabled(boolean enabled) {
        getSharedPreferences().edit().putBoolean(PREF_DATA_COLLECTION_ENABLED, enabled).apply();
    }

    public void setDataCollectionConsent(boolean consent) {
        getSharedPreferences().edit().putBoolean(PREF_DATA_COLLECTION_CONSENT, consent).apply();
    }
}
