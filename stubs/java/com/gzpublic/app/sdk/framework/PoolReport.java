/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolReport):
 * only the first-start flag, kept in the app's SharedPreferences.
 */
package com.gzpublic.app.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PoolReport {
    // true until it has been asked once
    public static boolean isFirstStart(Context context) {
        SharedPreferences sp = context.getSharedPreferences("poolsdk", Context.MODE_PRIVATE);
        boolean first = !sp.getBoolean("started", false);
        if (first) {
            sp.edit().putBoolean("started", true).commit();
        }
        return first;
    }
}
