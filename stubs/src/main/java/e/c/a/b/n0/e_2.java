// Stand-in for the outside helpers that give the attribution customer user id (the device's Android id) and check for null.
package e.c.a.b.n0;

import android.content.Context;
import android.provider.Settings;

public final class e_2 {
    /** Preconditions' null check: the reference, or a NullPointerException with the message. */
    public static Object a(Object reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }

    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
