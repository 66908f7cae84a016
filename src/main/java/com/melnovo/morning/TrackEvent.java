/*
 * Forwards game analytics events to the SDK. A lazily created shared instance turns each JSON
 * string into a Bundle with GameUtil and passes it, with the calling activity, to
 * SDKHelper.reportEvent.
 */
package com.melnovo.morning;

import android.app.Activity;
import android.os.Bundle;

import com.melnovo.morning.lib.sdk.SDKHelper;
import com.melnovo.morning.lib.utils.GameUtil;

/**
 * 统计打点：把 json 转为 Bundle，经 SDKHelper.reportEvent 上报
 */
public class TrackEvent {

    private static TrackEvent instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TrackEvent getInstance() {
        if (instance == null) {
            instance = new TrackEvent();
        }
        return instance;
    }

    // 事件经 SDKHelper 上报，无需另外初始化
    public void init(Activity activity) {
    }

    public void reportTrackEventPoint(Activity activity, String jsonData) {
        Bundle bundle = GameUtil.parseJsonString2Bundle(jsonData);
        SDKHelper.reportEvent(activity, bundle);
    }
}
