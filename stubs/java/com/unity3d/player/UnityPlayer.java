/*
 * Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The real engine
 * is not rebuilt here: this is a plain FrameLayout the activity can add views to, that takes every
 * touch as the engine's view does, and UnitySendMessage only logs each message, so the start prints
 * it and tests read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}
