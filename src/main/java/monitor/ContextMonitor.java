package monitor;

import android.content.Context;

import app.trigger.TriggerCallbackHolder;

/**
 * Keeps a Context next to the inherited callback handling and adds no methods.
 */
public final class ContextMonitor extends TriggerCallbackHolder {
    public final Context context;

    public ContextMonitor(Context context) {
        this.context = context;
    }
}
