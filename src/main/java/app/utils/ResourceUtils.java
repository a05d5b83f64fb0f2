/*
 * Finds a resource's id by its name and a type taken from a class's lowercased simple name, within
 * the context's own package.
 */
package app.utils;

import android.content.Context;

/**
 * Looks resources up by name.
 */
public final class ResourceUtils {
    /** The id of the named resource of the type (Drawable.class: a drawable), 0 when there is none. */
    public static int getResourceId(String name, Class<?> type, Context context) {
        // For example ("icon", Drawable.class) looks up "icon" of type "drawable" in the context's
        // package.
        return context.getResources().getIdentifier(name, type.getSimpleName().toLowerCase(java.util.Locale.ROOT), context.getPackageName());
    }
}
