/*
 * Tests AgreementActivity through its buttons and the clickable links in its description. Results
 * are read from the started-activity queue, the stored preferences, and the events captured by the
 * FirebaseAnalytics instance. clearEvents empties the captured lists before each test. actions()
 * turns them into the ordered "action" values, so an index counts events from the start of the
 * test, across every activity the test builds.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.feature.loadconfig.LoadConfigActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    private FirebaseAnalytics analytics;

    @Before
    public void clearEvents() {
        analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The instance is shared between tests, so without this clearing, earlier events would
        // shift the indexes asserted below.
        analytics.eventNames.clear();
        analytics.eventParams.clear();
    }

    private List<String> actions() {
        final List<String> actions = new ArrayList<>();
        // An event without an "action" parameter adds null, which keeps positions aligned with
        // eventParams.
        for (Bundle params : analytics.eventParams) {
            actions.add(params.getString("action"));
        }
        return actions;
    }

    /**
     * Finds the clickable span whose covered text equals linkText exactly and clicks it with the
     * description view, as a tap would. If no such link exists, the test fails with
     * AssertionError.
     */
    private static void clickLink(AgreementActivity activity, String linkText) {
        final TextView description = activity.findViewById(R.id.descriptionAgreement);
        final Spanned text = (Spanned) description.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(linkText)) {
                span.onClick(description);
                return;
            }
        }
        throw new AssertionError("no link " + linkText);
    }

    @Test
    public void agreeingSendsOneEventSetAndOpensConfigLoadingOnce() {
        final AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // Just showing the screen stores that the agreement was seen.
        assertTrue(PreferencesManager.getInstance().getPreferences()
                .getBoolean("pref_has_user_seen_agreement_activity", false));

        // The second click must add neither events nor another started activity, which the asserts
        // below check.
        activity.findViewById(R.id.buttonAgree).performClick();
        activity.findViewById(R.id.buttonAgree).performClick();

        assertEquals(List.of("agreement_shown", "agreed", "data_collection_enabled_with_agreement"), actions());
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoadConfigActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so only an explicit true extra passes.
        assertTrue(next.getBooleanExtra("INTENT_KEY_CONSENT_GIVEN", false));
        // The first read took the only queued intent, so null here proves that only one activity
        // was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visitingSettingsWithdrawsTheConsentFlagAndPicksTheEvent() {
        final AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        clickLink(activity, "data collection settings");
        final Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsDataCollectionActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("AGREEMENT", settings.getStringExtra("EXTRAS_ORIGIN"));

        // Collection left on: kept enabled; turned off: disabled. The consent flag is false either way.
        activity.findViewById(R.id.buttonAgree).performClick();
        assertEquals("data_collection_kept_enabled_from_settings", actions().get(2));
        // The default here is true, so the check passes only when the extra is present and false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("INTENT_KEY_CONSENT_GIVEN", true));

        // Turning collection off before building a second activity changes the event that agreeing
        // sends. Events from both activities accumulate, so this one is read at index 5.
        PreferencesManager.getInstance().setDataCollectionEnabled(false);
        final AgreementActivity second = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        clickLink(second, "data collection settings");
        second.findViewById(R.id.buttonAgree).performClick();
        assertEquals("data_collection_disabled_from_settings", actions().get(5));
    }

    @Test
    public void aLinkOpensTheBrowser() {
        final AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        clickLink(activity, "Privacy Policy");
        final Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent's data must equal the parsed url_privacy string exactly.
        assertEquals(Uri.parse(activity.getString(R.string.url_privacy)), browser.getData());
    }
}
