/*
 * Forwards location state changes from the state provider to notifyCallback, subscribing when a
 * callback is set and unsubscribing when it is cleared.
 */
package monitor;

import app.trigger.TriggerCallbackHolder;
import app.core.sdk.domain.model.LocationState;
import app.core.sdk.domain.repository.LocationStateProvider;
import app.sdk.callback.CallbackHolder;

/**
 * Trigger for subscribing location state changes.
 */
public final class LocationStateSubscriber extends TriggerCallbackHolder
    implements LocationStateProvider.StateListener {
  public CallbackHolder.SdkResultListener callback;
  public final LocationStateProvider stateProvider;

  public LocationStateSubscriber(LocationStateProvider stateProvider) {
    this.stateProvider = stateProvider;
  }

  @Override
  public void setCallback(CallbackHolder.SdkResultListener callback) {
    this.callback = callback;
    // Unlike the location monitors, this calls register and unregister without checking the
    // current registration, so each non-null set calls register again.
    if (null == callback) {
      // Unregister when no listener is installed
      stateProvider.unregister(this);
    } else {
      stateProvider.register(this);
    }
  }

  @Override
  public CallbackHolder.SdkResultListener getCallback() {
    return callback;
  }

  @Override
  public void onLocationStateChanged(LocationState locationState) {
    // The new state is not inspected; any change notifies.
    notifyCallback();
  }
}
