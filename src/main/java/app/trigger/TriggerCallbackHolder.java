/*
 * Holds one optional SdkResultListener and notifies it, passing this holder as the event.
 */
package app.trigger;

import app.sdk.callback.CallbackHolder;

public abstract class TriggerCallbackHolder {
    public CallbackHolder.SdkResultListener callback;

    public void setCallback(CallbackHolder.SdkResultListener callback) {
        this.callback = callback;
    }

    /**
     * Reads the listener through getCallback so a subclass override chooses the listener, and does
     * nothing when that listener is null.
     */
    public final void notifyCallback() {
        CallbackHolder.SdkResultListener listener = getCallback();
        if (listener != null) listener.onEvent(this);
    }

    public CallbackHolder.SdkResultListener getCallback() {
        return callback;
    }
}
