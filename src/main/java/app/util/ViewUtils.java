/*
 * Gives views one shared random source and the display's width in pixels, read from the system
 * resources so no context is needed.
 */
package app.util;

import android.content.res.Resources;

import java.util.Random;

/**
 * Shared helpers of the views: one random source and the screen's width.
 */
public final class ViewUtils {
    public static final Random random = new Random();

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
