/*
 * Exit outcomes: either show the game's own exit tips or close the app.
 */
package com.melnovo.morning.lib.sdk;

public interface SDKExitCallback {

    void onShowGameExitTips();
    void onExitApplication();
}
