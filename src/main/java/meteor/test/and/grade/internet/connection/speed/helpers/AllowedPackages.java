/*
 * Keeps screens to the app's own package and prepares tagged texts: enforce throws in a foreign
 * package, startAllowedActivity filters intents by their component's package, sanitize strips
 * every tag outside a short list, and applyTags renders the remaining tags, passing unknown ones
 * to a TagHandler.
 */
package meteor.test.and.grade.internet.connection.speed.helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

/**
 * Keeps the app's screens to its own package: screens refuse to run in another package, and
 * screens are started only inside this one. Also prepares the tagged texts the screens show.
 */
public final class AllowedPackages {
    public static final String APP_PACKAGE = "meteor.test.and.grade.internet.connection.speed";

    /**
     * Alternation used by the sanitize regex; terms, privacy and settings are not HTML tags, so
     * Html passes them to the TagHandler.
     */
    private static final String ALLOWED_TAGS = "b|i|br|terms|privacy|settings";

    /** Throws when the activity runs under another package than the app's. */
    public static void enforce(Activity activity) {
        if (!APP_PACKAGE.equals(activity.getPackageName())) {
            throw new SecurityException("Not allowed in package " + activity.getPackageName());
        }
    }

    /**
     * Starts the intent's screen when it belongs to the app's package; with ownPackageOnly, an
     * intent without such a component is not started. Returns whether it was started.
     */
    public static boolean startAllowedActivity(Context context, Intent intent, boolean ownPackageOnly) {
        final ComponentName component = intent.getComponent();
        // With ownPackageOnly false, no check is made.
        if (ownPackageOnly && (component == null || !APP_PACKAGE.equals(component.getPackageName()))) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    /** Removes every tag but the allowed ones. */
    public static String sanitize(String text) {
        // Removes a tag unless its name, after an optional slash, is an allowed one ending at a
        // word boundary; for example "<b>x</b><a href=y>z</a><bold>" becomes "<b>x</b>z".
        return text.replaceAll("<(?!/?(" + ALLOWED_TAGS + ")\\b)[^>]*>", "");
    }

    public static CharSequence applyTags(String text, Html.TagHandler tagHandler) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
    }
}
