/*
 * Sets up the app-wide singleton that holds a lazily created speed tester and config manager, and
 * runs start-up initialisation. onCreate stores the instance before anything else, so the static
 * accessors work only after it has run. The lifecycle SDK is initialised in every process, while
 * AppsFlyer and analytics start only when the current process name equals the package name.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.ActivityManager;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import androidx.multidex.MultiDexApplication;

import app.sdk.lifecycle.SdkLifecycleManager;

import meteor.test.and.grade.internet.connection.speed.config.ConfigManager;
import meteor.test.and.grade.internet.connection.speed.speedtest.engine.tester.SpeedTester;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class Application extends MultiDexApplication {
    public SpeedTester speedTester;
    public ConfigManager configManager;
    /**
     * Assigned in onCreate, and every static accessor dereferences it, so calling one earlier
     * throws NullPointerException.
     */
    public static Application instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * Synchronized on the class so that two threads making the first call together still share one
     * tester instead of each building its own.
     */
    public static synchronized SpeedTester getSpeedTester() {
        if (instance.speedTester == null) {
            instance.speedTester = new SpeedTester();
        }
        return instance.speedTester;
    }

    public static synchronized ConfigManager getConfigManager() {
        if (instance.configManager == null) {
            instance.configManager = new ConfigManager(
                    getAppContext(),
                    SdkLifecycleManager.getInstance(),
                    PreferencesManager.getInstance()
            );
        }
        return instance.configManager;
    }

    public final void initAppsFlyer() {
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null);
        AppsFlyerLib.getInstance().startTracking(this);
        // The customer user ID is whatever e.c.a.b.n0.e_2.a returns for this context, set after
        // tracking has started.
        String customerUserId = e.c.a.b.n0.e_2.a(this);
        AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
    }

    public final void initSdk() {
        // Always false here, so the SDK is always initialised in its non-TV mode.
        final boolean isTV = false;
        SdkLifecycleManager.getInstance().initialise(this, isTV);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Called before the process check, so it also runs in secondary processes of the app.
        initSdk();

        // AppsFlyer and analytics are initialised only in the main process
        final int pid = android.os.Process.myPid();
        final ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes;
        // A null service or null process list becomes an empty list, so the loop finds nothing,
        // isMainProcess stays false and AppsFlyer and analytics are skipped.
        if (manager == null) {
            processes = new ArrayList<>();
        } else {
            processes = manager.getRunningAppProcesses();
            if (processes == null) {
                processes = new ArrayList<>();
            }
        }

        boolean isMainProcess = false;
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == pid) {
                // An exact match is required, so a secondary process such as one named with a ":"
                // suffix after the package name does not count as main.
                if (processInfo.processName != null && processInfo.processName.equals("meteor.test.and.grade.internet.connection.speed")) {
                    isMainProcess = true;
                    break;
                }
            }
        }

        if (isMainProcess) {
            // Initialize appsflyer
            initAppsFlyer();
            // Init Analytics
            Analytics.INSTANCE.init(this);
        }
    }
}
