/*
 * Forwards lifecycle monitor events to at most one SdkResultListener. Setting a non-null callback
 * registers this object with the monitor, and setting null removes it. Foreground and background
 * events both reach the callback through notifyCallback.
 */
package app.trigger;

import app.sdk.core.data.monitor.AppLifecycleMonitor;
import app.sdk.callback.CallbackHolder;

public final class LifecycleListener extends TriggerCallbackHolder implements AppLifecycleMonitor.Listener {
    public final AppLifecycleMonitor lifecycle;
    /**
     * This field hides the superclass field, and getCallback is overridden so that notifyCallback
     * reads this one.
     */
    public CallbackHolder.SdkResultListener callback;

    public LifecycleListener(AppLifecycleMonitor lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public void setCallback(CallbackHolder.SdkResultListener callback) {
        this.callback = callback;

        // A null callback unregisters first, so no further events reach notifyCallback.
        if (callback == null) {
            lifecycle.removeListener(this);
        } else {
            lifecycle.addListener(this);
        }
    }

    @Override
    public void onBackground() {
        notifyCallback();
    }

    @Override
    public CallbackHolder.SdkResultListener getCallback() {
        return callback;
    }

    @Override
    public void onForeground() {
        notifyCallback();
    }
}
