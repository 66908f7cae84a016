/*
 * Checks MainGameActivity's on-screen behaviour: web view overlay, dialogs, loading spinner,
 * splash, sharing, the low-power idle timer and permission callbacks. Helpers drive the UI through
 * the main looper: alert and click idle before reading or after pressing, and idleFor moves the
 * looper clock forward without real sleep so that minute-long timers run at once. Sharing runs off
 * the main thread, so that test polls the log with the base class's waitFor instead. Game-facing
 * results are read as handler messages from the base class, and dialogs through ShadowDialog.
 */
package com.melnovo.morning;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovo.morning.lib.utils.PermisstionUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UiTest extends GameTestBase {
    /**
     * Idles first so a dialog posted to the main thread is showing. It casts the latest dialog, so
     * it throws ClassCastException if the newest dialog is not an AlertDialog.
     */
    private AlertDialog alert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; idle runs the click listener's posted work.
     */
    private void click(int which) {
        alert().getButton(which).performClick();
        idle();
    }

    /**
     * Only the ACTION_DOWN result is returned, which tells whether the activity let the touch
     * through. The UP event 50 ms later completes the gesture.
     */
    private boolean touch() {
        long now = SystemClock.uptimeMillis();
        boolean passed = activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        return passed;
    }

    private static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private int id(String name) {
        // getIdentifier returns 0 when no id has that name.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void localFileInfoIsReadBack() {
        // Nothing stored yet reads back as an empty string rather than null.
        assertEquals("", activity.getLocalFileInfo());
        activity.setLocalFileInfo("{\"patch\":\"1.2.3\"}", "local.json");
        assertEquals("{\"patch\":\"1.2.3\"}", activity.getLocalFileInfo());
    }

    @Test
    public void webViewOpensOverTheGameAndCloses() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        activity.openWebView("https://example.com/notice", 10, 20, 30, 40);
        idle();
        // The web view is expected as the last child of the content view, and its four margins map
        // left, top, right and bottom from the arguments 10, 20, 30 and 40.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals("10 20 30 40", margins.leftMargin + " " + margins.topMargin + " " + margins.rightMargin + " " + margins.bottomMargin);
        assertEquals("https://example.com/notice", shadowOf(web).getLastLoadedUrl());
        activity.closeWebView();
        idle();
        assertNull(web.getParent());
    }

    @Test
    public void dialogsAnswerTheGame() {
        // An empty title falls back to the default title "提示".
        activity.showAndroidTips("", "更新?");
        assertEquals("提示", shadowOf(alert()).getTitle().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        activity.showAndroidTips("标题", "更新?");
        assertEquals("标题", shadowOf(alert()).getTitle().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        // Positive answers result=1 and negative result=0, in click order.
        assertEquals("[result=1, result=0]", messages("HandleClickDeviceTips").toString());
        activity.showAndroidSpaceTips("sd_notEnoughSpace", "200MB");
        // The key selects the text and the size string is inserted into it.
        assertEquals("存储空间不足200MB，请清理后再试", shadowOf(alert()).getMessage().toString());
        assertTrue(alert().isShowing());
        activity.startWaiting();
        idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("使劲加载中...", ((TextView) loading.findViewById(id("dhh_tipTextView"))).getText().toString());
        assertTrue(loading.isShowing());
        activity.stopWaiting();
        idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void shareSendsThroughWeChatUnlessImageMissing() throws Exception {
        File png = new File(temp.getRoot(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The ".gone" suffix names a file that does not exist. This share must only log the
        // missing path and never reach WeChat's sendReq.
        activity.share(2, "wx_app", "title", png.getPath() + ".gone", "https://example.com");
        // Polls up to 100 times at 20 ms, because the share work finishes off the main thread.
        for (int i = 0; i < 100 && logs("GameLog").toString().indexOf("分享路径不存在") < 0; i++) waitFor(20);
        assertTrue(logs("GameLog").contains("分享路径不存在:" + png.getPath() + ".gone"));
        assertTrue(sendReqLogs().isEmpty());
        // The 300×200 PNG written above exists and decodes, so this share must produce exactly one
        // sendReq.
        activity.share(1, "wx_app", "title", png.getPath(), "https://example.com");
        for (int i = 0; i < 100 && sendReqLogs().isEmpty(); i++) waitFor(20);
        assertEquals(1, sendReqLogs().size());
    }

    /** What the WeChat SDK logs when a request reaches its sendReq. */
    private static List<String> sendReqLogs() {
        List<String> found = new ArrayList<>();
        for (String line : logs("MicroMsg.SDK.WXApiImplV10")) if (line.startsWith("sendReq")) found.add(line);
        return found;
    }

    @Test
    public void lowPowerAfterLoginDimsGuidesAndTouchRestores() {
        activity.StartInitSDK();
        idle();
        activity.login("x");
        idle();
        // The first touch after login passes through and starts the idle timer that the minute
        // steps below run on.
        assertTrue(touch());
        // Kept so the test can check that waking restores the exact earlier brightness.
        float bright = brightness();
        idleFor(Duration.ofMinutes(1));
        // After one idle minute the window is dimmed to the lowest non-zero level, 1/255, but no
        // guide has been sent yet.
        assertEquals(1 / 255f, brightness(), 0);
        assertEquals(0, messages("HandleSendGameGuide").size());
        idleFor(Duration.ofMinutes(1));
        assertEquals(1, messages("HandleSendGameGuide").size());
        // The touch that wakes the dimmed screen is consumed, not passed on, and restores
        // brightness.
        assertFalse(touch());
        assertEquals(bright, brightness(), 0);
        assertTrue(touch());
        // By now exactly one request to restore the default frame rate has reached the game.
        assertEquals(1, messages("HandleRegainGameDefaultFPS").size());
    }

    private float brightness() {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void splashShownOnceThenHidden() {
        // The splash is counted among the children of bgView's parent, which must hold exactly one
        // ImageView after onShowSplash.
        ViewGroup player = (ViewGroup) activity.bgView.getParent();
        activity.onShowSplash();
        int splashes = 0;
        for (int i = 0; i < player.getChildCount(); i++) if (player.getChildAt(i) instanceof ImageView) splashes++;
        assertEquals(1, splashes);
        TextView tips = activity.bgTextView;
        activity.onHideSplash();
        assertNull(activity.bgView);
        assertNull(tips.getParent());
        assertNull(activity.bgCountDownTimer);
        CharSequence shown = tips.getText();
        // Unchanged text two seconds later shows the countdown stopped once the splash was hidden.
        idleFor(Duration.ofSeconds(2));
        assertEquals(shown, tips.getText());
    }

    @Test
    public void permissionsReachTheListener() {
        final List<String> results = new ArrayList<>();
        PermisstionUtil.OnPermissionResult listener = new PermisstionUtil.OnPermissionResult() {
            @Override
            public void granted(int requestCode) {
                results.add("granted " + requestCode);
            }

            @Override
            public void denied(int requestCode) {
                results.add("denied " + requestCode);
            }
        };
        // Location is not denied, so the listener is called at once, without a runtime request.
        PermisstionUtil.requestPermissions(activity, PermisstionUtil.LOCATION, 7, "", listener);
        // Camera is denied only after the first request, so the location grant above is
        // unaffected.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermisstionUtil.requestPermissions(activity, PermisstionUtil.CAMERA, 8, "", listener);
        // The denied camera request has not called the listener yet; it waits for
        // onRequestPermissionsResult with code 8.
        assertEquals("[granted 7]", results.toString());
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(8, PermisstionUtil.CAMERA, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("[granted 7, denied 8]", results.toString());
    }
}
