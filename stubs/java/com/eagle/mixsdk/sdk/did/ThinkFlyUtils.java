/*
 * Stand-in for the mix SDK's device id helper (com.eagle.mixsdk.sdk.did.ThinkFlyUtils):
 * the pool SDK's installation UUID without dashes (32 hex digits).
 */
package com.eagle.mixsdk.sdk.did;

import android.content.Context;

import com.gzpublic.app.sdk.framework.Installation;

public class ThinkFlyUtils {
    public static String getDeviceID(Context context) {
        return Installation.reportDeviceId(context).replace("-", "");
    }
}
