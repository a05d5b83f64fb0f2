/*
 * Pairs a request code with the settings activity that made it, in final fields, so the service
 * connection can act on both once connected.
 */
package app.settings;

import app.service.speedtest.ServiceListener;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * The data-collection request that the settings screen sends to the current SDK's service.
 */
public final class ConnectionListener implements ServiceListener {
    public final int request;
    public final SettingsDataCollectionActivity activity;

    public ConnectionListener(int request, SettingsDataCollectionActivity activity) {
        this.request = request;
        this.activity = activity;
    }
}
