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
  public CallbackHolder.SdkResultListener state;
  public final LocationStateProvider monitor;

  public LocationStateSubscriber(LocationStateProvider locationProvider) {
    this.monitor = locationProvider;
  }

  @Override
  public void setCallback(CallbackHolder.SdkResultListener state) {
    this.state = state;
    // Null unregisters. Any other value calls register with no check for an existing registration,
    // so repeated non-null calls register again.
    if (null == state) {
      // Unregister when no listener is installed
      monitor.unregister(this);
    } else {
      monitor.register(this);
    }
  }

  @Override
  public CallbackHolder.SdkResultListener getCallback() {
    return state;
  }

  @Override
  public void onLocationStateChanged(LocationState locationState) {
    final String message = "Location enabled state changed to "
        + locationState.enabled;
    // Every state change notifies, whether location was turned on or off.
    notifyCallback();
  }
}
