/*
 * Screen operations the agreement presenter calls: report the consent outcome, open the settings
 * and open a link.
 */
package meteor.test.and.grade.internet.connection.speed.presentation.agreement;

public interface AgreementView {
    void onAgreementResult(boolean isGranted);

    void openDataCollectionSettings();

    void openLink(String browseLink);
}
