package app.core.identity;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;

import java.util.UUID;

/**
 * The current SDK's client identity and data-collection setting. The first identifier request
 * gives it the application context.
 */
public final class ClientIdentity {
    public static volatile Context appContext;

    private static final String PREFERENCES = "current_sdk";
    private static final String CLIENT_ID = "client_identifier";
    private static final String DATA_COLLECTION = "data_collection";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** An identifier made once per installation: the creation time and a random part. */
    public static synchronized String getClientIdentifier(Context context) {
        appContext = context.getApplicationContext();
        final SharedPreferences preferences = preferences(context);
        String id = preferences.getString(CLIENT_ID, null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + UUID.randomUUID();
            preferences.edit().putString(CLIENT_ID, id).apply();
        }
        return id;
    }

    public static void setDataCollection(Context context, int value) {
        if (appContext == null) {
            throw new SdkNotInitialisedException("The current SDK has no application context yet");
        }
        preferences(context).edit().putInt(DATA_COLLECTION, value).apply();
    }

    public static int getDataCollection(Context context) {
        return preferences(context).getInt(DATA_COLLECTION, 0);
    }
}
