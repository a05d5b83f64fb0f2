// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IUiSettingsDelegate;

public final class UiSettings {
    public final IUiSettingsDelegate delegate = new IUiSettingsDelegate();
}
