// Stand-in for the outside logging helper the code calls: writes to Android's log.
package e.c.a.e.g0;

import android.util.Log;

public final class h_2 {
    public static void a(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
