/*
 * Presenter that records in settingsVisited whether the user was sent to the data-collection
 * settings, and passes that navigation on to its AgreementView.
 */
package meteor.test.and.grade.internet.connection.speed.presentation.agreement;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

/**
 * State of the agreement screen: whether the data-collection settings were opened from it.
 */
public final class AgreementPresenter {
    public final AgreementView view;
    public final AgreementDependencies dependencies;
    public final Analytics analytics;
    public boolean settingsVisited;

    public AgreementPresenter(AgreementView view, AgreementDependencies dependencies, Analytics analytics) {
        this.view = view;
        this.dependencies = dependencies;
        this.analytics = analytics;
    }

    public void openDataCollectionSettings() {
        // The flag is set only here and is never reset within this class.
        settingsVisited = true;
        view.openDataCollectionSettings();
    }
}
