/*
 * Stand-in for the publisher's sign-in/billing SDK (com.gzpublic.app.sdk.framework.PoolSdkConfig):
 * reads the key=value file assets/poolsdk.properties. Until it is read, config is null and
 * PoolSdkHelper.init fails; a test may set config or change its keys.
 */
package com.gzpublic.app.sdk.framework;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PoolSdkConfig {
    public static final String FILE = "poolsdk.properties";

    public static Properties config = null;

    public static void readPoolSdkConfigData(Context context) {
        try {
            InputStream in = context.getAssets().open(FILE);
            Properties p = new Properties();
            p.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            config = p;
            Log.i(PoolSdkHelper.TAG, "config read: " + p.size() + " keys");
        } catch (IOException e) {
            Log.e(PoolSdkHelper.TAG, "config not read: " + e);
        }
    }

    // 未读取配置时返回null
    public static String getConfigByKey(String key) {
        return config == null ? null : config.getProperty(key);
    }
}
