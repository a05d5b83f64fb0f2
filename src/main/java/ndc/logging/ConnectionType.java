package ndc.logging;

import android.util.Log;

public final class ConnectionType {
    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
