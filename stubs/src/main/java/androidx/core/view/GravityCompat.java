// Stand-in for AndroidX's GravityCompat: the platform's relative gravity.
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;
}
