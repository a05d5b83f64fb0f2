/*
 * Holds one signal state listener, fixed at construction and exposed publicly.
 */
package config.holder;

import app.telephony.SignalStateListener;

public final class ConfigHolder {
    public final SignalStateListener listener;

    public ConfigHolder(SignalStateListener listener) {
        this.listener = listener;
    }
}
