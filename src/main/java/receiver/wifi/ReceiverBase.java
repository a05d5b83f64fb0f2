/*
 * Template receiver: the final onReceive initialises the SdkComponents singleton with the incoming
 * context, stores it in serviceLocator and then calls the subclass's handleIntent.
 */
package receiver.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sdk.holder.SdkComponents;

/**
 * A receiver of the SDK: it hands each broadcast to handleIntent, with the SDK's parts at hand.
 */
public abstract class ReceiverBase extends BroadcastReceiver {
    protected SdkComponents serviceLocator;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Runs before handleIntent, so subclasses can use serviceLocator there.
        SdkComponents.INSTANCE.initialise(context);
        serviceLocator = SdkComponents.INSTANCE;
        handleIntent(context, intent);
    }

    public abstract void handleIntent(Context context, Intent intent);
}
