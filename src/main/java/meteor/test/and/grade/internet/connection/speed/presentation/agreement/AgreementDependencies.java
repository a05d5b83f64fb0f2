/*
 * Immutable holder that groups the Application, the PreferencesManager and the
 * SdkLifecycleManager, so the agreement presenter receives them as one constructor argument.
 */
package meteor.test.and.grade.internet.connection.speed.presentation.agreement;

import android.app.Application;

import app.sdk.lifecycle.SdkLifecycleManager;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public final class AgreementDependencies {
    public final Application application;
    public final PreferencesManager preferences;
    public final SdkLifecycleManager sdkLifecycleManager;

    /**
     * Stores the references as given, without checking them for null.
     */
    public AgreementDependencies(Application application, PreferencesManager preferences,
                                 SdkLifecycleManager sdkLifecycleManager) {
        this.application = application;
        this.preferences = preferences;
        this.sdkLifecycleManager = sdkLifecycleManager;
    }
}
