/*
 * Shows short on-screen messages from any thread by posting to the Unity activity's UI thread,
 * where a single shared toast is created lazily and reused.
 */
package com.melnovo.morning.lib.utils;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class GameTips {

    private static Toast mToast;

    @SuppressLint("ShowToast")
    private static void initToast() {
        if(mToast == null) {
            mToast = Toast.makeText(UnityPlayer.currentActivity, "", Toast.LENGTH_SHORT);
        }
    }

    public static void show(final String strInfo) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initToast();
                // Each call replaces the text of the one shared toast, so only the newest message
                // is shown.
                mToast.setText(strInfo);
                mToast.show();
            }
        });
    }

}
