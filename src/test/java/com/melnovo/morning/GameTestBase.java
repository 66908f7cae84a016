package com.melnovo.morning;

import android.os.Looper;

import com.eagle.mixsdk.sdk.EagleSDK;
import com.gzpublic.app.sdk.framework.PoolSdkHelper;
import com.melnovo.morning.lib.sdk.SDKHelper;
import com.unity3d.player.UnityPlayer;

import host.GameConsole;
import host.StandInGeocoder;
import host.StandInMicrophone;
import host.StandInVisualizer;
import host.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainGameActivity as the start does (device prepared, server stand-ins up) and reads what reaches the game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGeocoder.class, StandInMicrophone.class, StandInVisualizer.class})
public abstract class GameTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected StubServer server;
    protected ActivityController<MainGameActivity> controller;
    protected MainGameActivity activity;

    /** Collector hosts that refuse in this test (null: none). */
    protected String refusedHosts() {
        return null;
    }

    @Before
    public void startApp() throws Exception {
        resetStatic(PoolSdkHelper.class, "openID", null);
        resetStatic(SDKHelper.class, "sdkOpenId", null);
        resetStatic(SDKHelper.class, "exitAppFor360", false);
        EagleSDK.getInstance().setUToken(null);
        SDKHelper.sdkUserType = "";
        server = StubServer.start(refusedHosts(), temp.getRoot());
        GameConsole.prepareDevice();
        controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock and the real background threads run side by side. */
    protected static void waitFor(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(Math.min(50, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
        }
    }

    /** Whether the collector got a post holding that text within 10 s. */
    protected boolean posted(String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String post : server.received.toArray(new String[0])) {
                if (post.contains(text)) return true;
            }
            waitFor(100);
        }
        return false;
    }

    /** Every message sent to the game so far, as "GameManager.Handler(k=v&...)". */
    protected static List<String> messages() {
        List<String> all = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) all.add(item.msg);
        return all;
    }

    /** The messages sent to that handler, each "k=v&..." . */
    protected static List<String> messages(String handler) {
        List<String> found = new ArrayList<>();
        String prefix = "GameManager." + handler + "(";
        for (String m : messages()) {
            if (m.startsWith(prefix)) found.add(m.substring(prefix.length(), m.length() - 1));
        }
        return found;
    }

    /** The log lines of a tag (GameLog, PoolSdk, EaglePlatform, ...). */
    protected static List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) found.add(item.msg);
        return found;
    }
}
