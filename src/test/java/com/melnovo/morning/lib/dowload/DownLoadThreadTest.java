/*
 * Exercises the activity's APK update path: updateApk shows a progress dialog, the file is fetched
 * from a local HTTP server, and each test checks the saved file, the closed dialog, the
 * notification text and what is started afterwards. A successful download sends no
 * HandleSendRequestAfterDownload message, while a failed one answers the game there.
 * FileProvider's static cache is cleared before each test.
 */
package com.melnovo.morning.lib.dowload;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.melnovo.morning.GameTestBase;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownLoadThreadTest extends GameTestBase {
    @Before
    public void forgetProviderRoots() throws Exception {
        // FileProvider keeps the first test's storage root in a static cache
        resetStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    private Dialog download(String url) throws InterruptedException {
        activity.updateApk(url, false);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Polls for at most 200 rounds of waitFor(50) and stops early only once a
        // HandleSendRequestAfterDownload message exists and the dialog is closed. A successful
        // download sends no message, so it runs out the rounds and the caller's asserts decide the
        // result.
        for (int i = 0; i < 200 && (messages("HandleSendRequestAfterDownload").isEmpty() || progress.isShowing()); i++) waitFor(50);
        return progress;
    }

    /**
     * Inflates the download notification's RemoteViews against the activity and finds the TextView
     * by the resource name "text", so the id is resolved at runtime from the app's own resources.
     */
    private String notificationText() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TextView text = shadowOf(nm).getNotification(DownLoadThread.DownloadNotificationTag).contentView.apply(activity, null).findViewById(
                activity.getResources().getIdentifier("text", "id", activity.getPackageName()));
        return text.getText().toString();
    }

    @Test
    public void apkUpdateDownloadsAndInstalls() throws Exception {
        // One non-zero byte at index 42 makes a truncated, shifted or zero-filled copy fail the
        // byte-for-byte compare below.
        byte[] apk = new byte[5000];
        apk[42] = 7;
        Files.write(new File(temp.getRoot(), "game.apk").toPath(), apk);
        Dialog progress = download("http://127.0.0.1:" + server.port() + "/game.apk");
        assertEquals("[]", messages("HandleSendRequestAfterDownload").toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "morning.apk").toPath()));
        assertFalse(progress.isShowing());
        assertTrue(notificationText().contains("100%"));
        // The activity first asks for the unknown-sources permission with request code 10001.
        // Granting it on the shadow package manager and returning RESULT_OK is what lets the
        // install intent be started.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals(10001, ask.requestCode);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.galrifen.rysn.fileProvider/external/morning.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void apkWithoutLengthStillCompletes() throws Exception {
        final byte[] apk = new byte[5000];
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            // Length 0 makes the JDK server send chunked data with no Content-Length, so the
            // download size is unknown in advance, yet the notification must still end at 100%.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        chunked.start();
        try {
            Dialog progress = download("http://127.0.0.1:" + chunked.getAddress().getPort() + "/game.apk");
            assertEquals("[]", messages("HandleSendRequestAfterDownload").toString());
            assertFalse(progress.isShowing());
            assertTrue(notificationText(), notificationText().contains("100%"));
        } finally {
            chunked.stop(0);
        }
    }

    @Test
    public void failedApkDownloadTellsTheGame() throws Exception {
        // Binding port 0 and then closing the socket leaves a free port with no listener, so the
        // connection is refused and the download fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Dialog progress = download("http://127.0.0.1:" + closed.getLocalPort() + "/game.apk");
        String answer = messages("HandleSendRequestAfterDownload").get(0);
        assertTrue(answer, answer.startsWith("msg=") && answer.contains("Exception"));
        assertFalse(progress.isShowing());
        assertEquals("下载失败", notificationText());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void googlePlayUpdateOpensTheMarket() {
        activity.updateApk("", true);
        idle();
        assertEquals("market://details?id=com.galrifen.rysn", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
