// Stand-in for Sentry's Android client factory: holds the application context.
package io.sentry.android;

import android.content.Context;

public final class AndroidSentryClientFactory {
    public final Context context;

    public AndroidSentryClientFactory(Context context) {
        this.context = context.getApplicationContext();
    }
}
