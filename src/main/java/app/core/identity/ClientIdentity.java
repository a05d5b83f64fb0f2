/*
 * Keeps the SDK's client identifier and data-collection switch in one private preferences file,
 * and holds the single OkHttpClient that the SDK's requests share. getClientIdentifier must run
 * before setDataCollection, because it records the application context that setDataCollection
 * checks for.
 */
package app.core.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.launch.JobServiceLauncher;
import app.launch.ServiceLauncher;
import app.launch.ServiceStarter;
import app.scheduling.ServiceParams;

import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;
import com.raltatia.datacollection.routines.RoutineService;

import java.util.UUID;

import okhttp3.OkHttpClient;

/**
 * The current SDK's client identity and data-collection setting. The first identifier request
 * gives it the application context. The SDK runs while data collection is on: setting a value
 * above 0 starts its routine service, 0 stops it.
 */
public final class ClientIdentity {
    /**
     * Written only by getClientIdentifier; volatile, so a setDataCollection call on another thread
     * sees it.
     */
    public static volatile Context appContext;
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private static final String PREFERENCES = "current_sdk";
    private static final String CLIENT_ID = "client_identifier";
    private static final String DATA_COLLECTION = "data_collection";

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** An identifier made once per installation: the creation time and a random part. */
    public static synchronized String getClientIdentifier(Context context) {
        // The application context is stored instead of the caller's context, so an activity passed
        // in is not held.
        appContext = context.getApplicationContext();
        final SharedPreferences preferences = preferences(context);
        String id = preferences.getString(CLIENT_ID, null);
        // Only the first call makes an id; synchronized stops two first calls on different threads
        // from each making one. apply updates the in-memory preferences at once, so the next call
        // reads the id even before the disk write ends.
        if (id == null) {
            // The id takes the form millis-uuid: the millisecond clock at creation, a dash, then a
            // random 36-character UUID.
            id = System.currentTimeMillis() + "-" + UUID.randomUUID();
            preferences.edit().putString(CLIENT_ID, id).apply();
        }
        return id;
    }

    public static void setDataCollection(Context context, int value) {
        // Until getClientIdentifier has run in this process, the call throws and the value is not
        // saved.
        if (appContext == null) {
            throw new SdkNotInitialisedException("The current SDK has no application context yet");
        }
        preferences(context).edit().putInt(DATA_COLLECTION, value).apply();
        // Any value at or below 0, negatives included, stops the routine service; the value is
        // saved first in either case.
        if (value > 0) {
            final ServiceStarter starter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new JobServiceLauncher() : new ServiceLauncher();
            starter.start(context, new ServiceParams(ServiceParams.START));
        } else {
            RoutineService.stop(context);
        }
    }

    /** The HTTP client the current SDK shares. */
    public static OkHttpClient getHttpClient() {
        return HTTP_CLIENT;
    }

    public static int getDataCollection(Context context) {
        // Gives 0 when the value was never set, so data collection starts off.
        return preferences(context).getInt(DATA_COLLECTION, 0);
    }
}
