// Stand-in for the outside helper that gives the attribution customer user id: the device's Android id.
package e.c.a.b.n0;

import android.content.Context;
import android.provider.Settings;

public final class e_2 {
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
