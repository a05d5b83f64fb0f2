// Stand-in for the outside logging and text helper the code calls: writes to Android's log; null text reads as "".
package e.c.a.e.g0;

import android.util.Log;

public final class h_2 {
    /** A label that is never null: the text, or "" for null. */
    public static String a(String text) {
        return text == null ? "" : text;
    }

    public static void a(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
