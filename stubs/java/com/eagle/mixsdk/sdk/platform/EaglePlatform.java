/*
 * Stand-in for the mix SDK's event reporting (com.eagle.mixsdk.sdk.platform.EaglePlatform):
 * nothing is sent; each event is logged under the tag "EaglePlatform" as
 * "reportEvent <eventType> {key=value, ...}" with the fields sorted by key.
 */
package com.eagle.mixsdk.sdk.platform;

import android.app.Activity;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EaglePlatform {
    public static final String TAG = "EaglePlatform";

    private static final EaglePlatform instance = new EaglePlatform();

    public static EaglePlatform getInstance() {
        return instance;
    }

    public void reportEvent(Activity activity, String eventType, Map<String, Object> fields) {
        Log.i(TAG, "reportEvent " + eventType + " " + new TreeMap<String, Object>(fields));
    }
}
