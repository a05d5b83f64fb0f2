// Stand-in for AndroidX's ContextCompat: the platform's colour and drawable look-ups.
package d.g.e;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class a {
    public static int a(Context context, int colorRes) {
        return context.getColor(colorRes);
    }

    public static Drawable c(Context context, int drawableRes) {
        return context.getDrawable(drawableRes);
    }
}
