/*
 * Logs a throwable at error level with its toString as the message; a null throwable logs "null".
 */
package ndc.logging;

import android.util.Log;

public final class ErrorLog {
    public static void logException(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
