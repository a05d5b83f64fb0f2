// Stand-in for play services' ConnectionResult (the local client never fails to connect).
package com.google.android.gms.common;

public final class ConnectionResult {
}
