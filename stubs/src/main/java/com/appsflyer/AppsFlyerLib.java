// Stand-in for the AppsFlyer attribution SDK: keeps what it is given, sends nothing.
package com.appsflyer;

import android.app.Application;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public Application tracked;
    public String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, Map<String, Object> conversionListener) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application) {
        // Only stored; the real SDK starts reporting app launches here.
        tracked = application;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }
}
