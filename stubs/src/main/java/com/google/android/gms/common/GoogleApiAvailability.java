// Stand-in for the play-services availability class: its client version constant.
package com.google.android.gms.common;

public final class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
}
