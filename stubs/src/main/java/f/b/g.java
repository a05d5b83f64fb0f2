// Stand-in for Sentry's Android client factory: holds the application context.
package f.b;

import android.content.Context;

public final class g {
    public final Context context;

    private g(Context context) {
        this.context = context;
    }

    public static g b(Context context) {
        return new g(context.getApplicationContext());
    }
}
