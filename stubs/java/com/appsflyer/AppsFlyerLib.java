// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): logs and records in
// AppsFlyerLib.records the customer user id it is given.
package com.appsflyer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib {
    /** Everything given, oldest first, e.g. "setCustomerUserId ID". */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());

    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setCustomerUserId(String id) {
        records.add("setCustomerUserId " + id);
        Log.d("AppsFlyer", "customer user id " + id);
    }
}
