package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import app.sdk.lifecycle.SdkLifecycleManager;
import meteor.test.and.grade.internet.connection.speed.base.BaseActivity;
import meteor.test.and.grade.internet.connection.speed.presentation.agreement.AgreementPresenter;
import meteor.test.and.grade.internet.connection.speed.presentation.agreement.AgreementView;
import meteor.test.and.grade.internet.connection.speed.presentation.agreement.AgreementDependencies;
import meteor.test.and.grade.internet.connection.speed.base.LinkTagHandler;
import meteor.test.and.grade.internet.connection.speed.helpers.AllowedPackages;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.feature.loadconfig.LoadConfigActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class AgreementActivity extends BaseActivity implements AgreementView {

    public AgreementPresenter agreementPresenter;

    @Override
    public void onAgreementResult(boolean isGranted) {
        Intent task = new Intent(this, LoadConfigActivity.class);
        // Pass if given agreement
        task.putExtra("INTENT_KEY_CONSENT_GIVEN", isGranted);
        // finish() follows the start so that pressing back from the next screen does not return to
        // the agreement.
        AllowedPackages.startAllowedActivity(this, task, true);
        finish();
    }

    @Override
    public void openDataCollectionSettings() {
        final Intent intent = new Intent(this, SettingsDataCollectionActivity.class);
        // Tell the settings screen where it was opened from
        intent.putExtra("EXTRAS_ORIGIN", "AGREEMENT");
        AllowedPackages.startAllowedActivity(this, intent, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AllowedPackages.enforce(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // Prepare agreement dependencies
        final AgreementDependencies dependencies = new AgreementDependencies(this.getApplication(),
                PreferencesManager.getInstance(), SdkLifecycleManager.getInstance());
        // Init agreement presenter
        agreementPresenter = new AgreementPresenter(this, dependencies, Analytics.INSTANCE);

        // Handle click on "I agree" button
        final Button buttonAgree = findViewById(R.id.buttonAgree);
        buttonAgree.setOnClickListener(view -> {
            // Prevent multiple taps
            buttonAgree.setOnClickListener(null);
            final AgreementPresenter presenter = agreementPresenter;
            presenter.analytics.trackEvent("agreement_activity", "agreed");
            // Example: settings never visited gives "data_collection_enabled_with_agreement" and
            // consent true, while visiting settings and leaving collection on gives
            // "data_collection_kept_enabled_from_settings" with consent false, because the flag
            // passed on is !settingsVisited, not the stored preference.
            if (!presenter.settingsVisited) {
                presenter.analytics.trackEvent("agreement_activity", "data_collection_enabled_with_agreement");
            } else if (!presenter.dependencies.preferences.isDataCollectionEnabled()) {
                presenter.analytics.trackEvent("agreement_activity", "data_collection_disabled_from_settings");
            } else {
                presenter.analytics.trackEvent("agreement_activity", "data_collection_kept_enabled_from_settings");
            }
            presenter.view.onAgreementResult(!presenter.settingsVisited);
        });

        // Track that the agreement was shown and remember it
        final AgreementPresenter presenter = agreementPresenter;
        // This runs on every onCreate, including recreation after a configuration change, so the
        // shown event can be logged more than once.
        presenter.analytics.trackEvent("agreement_activity", "agreement_shown");
        // apply() writes in the background, and the flag is simply set to true again if it already
        // is.
        presenter.dependencies.preferences.getPreferences().edit()
                .putBoolean("pref_has_user_seen_agreement_activity", true).apply();

        // Set text view with click span
        final TextView descriptionAgreement = findViewById(R.id.descriptionAgreement);
        // Without LinkMovementMethod the click spans added to this text would not react to taps.
        descriptionAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        // Create a handler for the link tags in the description
        final LinkTagHandler linkTagHandler = new LinkTagHandler(this);

        // Sanitize the string obtained from the resources and display it with the link tags applied
        final String rawDescriptionString = getResources().getString(R.string.descriptionAgreement);
        // The resource string is sanitized first, and the tags are applied afterwards using the
        // handler built for this activity.
        descriptionAgreement.setText(AllowedPackages.applyTags(
                AllowedPackages.sanitize(rawDescriptionString), linkTagHandler));
    }

    @Override
    public void openLink(String browseLink) {
        // The link opens in whichever app handles ACTION_VIEW for the URI, and startActivity
        // throws ActivityNotFoundException if no app does.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browseLink));
        startActivity(browserIntent);
    }
}
