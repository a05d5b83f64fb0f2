// Stand-in for Google Maps' UI settings delegate.
package com.google.android.gms.maps.internal;

import android.os.RemoteException;

public final class IUiSettingsDelegate {
    /** Shows or hides the map toolbar (there is none to show). */
    public void setMapToolbarEnabled(boolean enabled) throws RemoteException {
    }
}
