/*
 * Robolectric tests of MainGameActivity startup and of the values it hands to the game. They use
 * the activity and helpers inherited from GameTestBase: idle, posted, messages, logs and
 * resetStatic. The cases cover the splash screen and timed tips, the no-network dialog, both exit
 * paths, and the IDs and ext string before and after an SDK login. Expected texts are looked up by
 * name through GameUtil.getText, so the assertions follow the string resources.
 */
package com.melnovo.morning;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzpublic.app.sdk.framework.PoolSdkConfig;
import com.melnovo.morning.lib.utils.GameUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends GameTestBase {
    /**
     * Builds a new MainGameActivity, separate from the inherited activity, and idles so that work
     * posted during startup has run before the assertions.
     */
    private MainGameActivity launch() {
        MainGameActivity started = Robolectric.buildActivity(MainGameActivity.class).setup().get();
        idle();
        return started;
    }

    private static String text(String name) {
        return GameUtil.getText(name);
    }

    private AlertDialog dialog() {
        // Takes the most recently created dialog and fails unless it is still showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String button(AlertDialog dialog, int which) {
        // which is a DialogInterface BUTTON_* constant; returns that button's label.
        return dialog.getButton(which).getText().toString();
    }

    @Test
    public void appStartShowsSplashAndReportsOpenApp() throws Exception {
        // Stores a GameVersion before launch so the test can check that startup clears it to "".
        GameUtil.setStringValueToSharedPrefs(activity, "GameVersion", "0|old");
        // Resetting the static counter makes the session id end in _0, whatever earlier tests did.
        resetStatic(MainGameActivity.class, "sessionIdNum", 0);
        MainGameActivity started = launch();
        // The first child of the content view holds the splash image at index 0 and the tips text
        // at index 1.
        ViewGroup player = (ViewGroup) ((ViewGroup) started.findViewById(android.R.id.content)).getChildAt(0);
        ImageView splash = (ImageView) player.getChildAt(0);
        TextView tips = (TextView) player.getChildAt(1);
        assertEquals(started.getResources().getIdentifier("splash", "drawable", started.getPackageName()), shadowOf(splash.getBackground()).getCreatedFromResId());
        assertEquals(text("game_tips1"), tips.getText().toString());
        // The tips change on a timer: game_tips12 after 5500 ms, then game_tipsval followed by two
        // dots 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(text("game_tips12"), tips.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(text("game_tipsval") + "..", tips.getText().toString());
        assertTrue((started.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        String session = started.getSessionId(false);
        // Session id format: the stored uuid, an underscore, 13 digits, an underscore, then
        // counter 0.
        assertTrue(session, session.matches(GameUtil.getStringValueFromSharedPrefs(activity, "uuid") + "_\\d{13}_0"));
        assertEquals("", GameUtil.getStringValueFromSharedPrefs(activity, "GameVersion"));
        assertTrue(posted("open_app"));
        assertTrue(posted("engine_init"));
        // After this single launch the activeApp preference is exactly 1.
        assertEquals(1, GameUtil.getIntegerValueFromSharedPrefs(activity, "activeApp"));
    }

    @Test
    public void noNetworkAtStartShowsTheSettingsDialog() {
        // Clearing the active network makes startup see no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        AlertDialog dialog = dialog();
        assertEquals(text("ol_tishi"), shadowOf(dialog).getTitle().toString());
        assertEquals(text("sb_nonetwork"), shadowOf(dialog).getMessage().toString());
        assertEquals(text("sb_gotosettings"), button(dialog, DialogInterface.BUTTON_POSITIVE));
        assertEquals(text("ol_cancel"), button(dialog, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void backKeyExitsThroughTheSdkExitDialog() throws Exception {
        // A single back-key down is enough; the exit arrives as exactly one HandleExitApp message
        // to the game.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(1, messages("HandleExitApp").size());
    }

    @Test
    public void withoutSdkExitDialogTheGameAsksOkExitsCancelCloses() {
        // Turning off hasExitDialog makes showExitDialog show the game's own confirmation dialog.
        PoolSdkConfig.config.setProperty("hasExitDialog", "false");
        activity.showExitDialog();
        AlertDialog dialog = dialog();
        assertEquals(text("ol_exitgame"), shadowOf(dialog).getMessage().toString());
        // The negative button only dismisses the dialog and sends no exit message.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(messages("HandleExitApp").isEmpty());
        activity.showExitDialog();
        // A second showExitDialog opens a new dialog. Confirming sends exactly one HandleExitApp
        // and logs exitGame under the PoolSdk tag.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, messages("HandleExitApp").size());
        assertTrue(logs("PoolSdk").contains("exitGame"));
    }

    @Test
    public void identityQueriesAnswerFromManifestSdkAndLogin() {
        // Fixed values from the test configuration. getXingeToken starts with the same value as
        // getXgAccessId, followed by "__null", and getPlatformInfo ends with the channel id.
        assertEquals("1001", activity.getAppID());
        assertEquals("105", activity.getChannelId());
        assertEquals("2100250000", activity.getXgAccessId());
        assertEquals("2100250000__null", activity.getXingeToken());
        assertEquals("100", activity.getAppBaseVersionCode());
        assertEquals("274_105", activity.getPlatformInfo());
        assertTrue(activity.GetBGalrifen());
        String uuid = activity.getUUID();
        // getUUID returns 36 characters of lowercase hex and dashes, and the same value on a
        // second call.
        assertTrue(uuid.matches("[0-9a-f-]{36}") && uuid.equals(activity.getUUID()));
        // getIsFirstStartup is true only on its first call.
        assertTrue(activity.getIsFirstStartup());
        assertFalse(activity.getIsFirstStartup());
        String session = activity.getSessionId(false);
        // The session counter is the text after the last underscore. getSessionId(true) adds one
        // to it, and getSessionId(false) then returns the same id; for example, ..._3 becomes
        // ..._4.
        int n = Integer.parseInt(session.substring(session.lastIndexOf('_') + 1));
        String next = activity.getSessionId(true);
        assertEquals(session.substring(0, session.lastIndexOf('_') + 1) + (n + 1), next);
        assertEquals(next, activity.getSessionId(false));

        // Before init and login, the channel user id is "" and all seven ext fields are "none".
        assertEquals("", activity.getChnuid());
        assertEquals("none,none,none,none,none,none,none", activity.getSdkExtStr());
        activity.StartInitSDK();
        activity.login("");
        idle();
        String login = messages("HandleSdkLogin").get(0);
        // The openId is cut from the HandleSdkLogin message, between "openId=" and the next &.
        String openId = login.substring(login.indexOf("openId=") + 7).split("&")[0];
        assertTrue(activity.getChnuid().matches("\\d+"));
        // After login the ext string begins with the app ID and the channel ID. Its last three
        // fields are the UUID without dashes, the openId and the numeric channel user id.
        assertEquals("1001,105,1,galrifen," + uuid.replace("-", "") + "," + openId
                + "," + activity.getChnuid(), activity.getSdkExtStr());
    }
}
