/*
 * Drives MainGameActivity's device-facing calls under Robolectric and checks what each one
 * reports, either as a return value or as a message sent to the game. Each test first prepares a
 * shadow (telephony, vibrator, location manager, visualizer, StatFs, permissions) or a broadcast,
 * then calls the activity. It then drains the main looper with idle, or polls with await when the
 * answer comes back from a real background thread. Messages are read through the base class, which
 * collects them from the UnityPlayer log tag, so checks compare the "k=v&..." text of each handler
 * call.
 */
package com.melnovo.morning;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.audiofx.Visualizer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceTest extends GameTestBase {
    /**
     * Polls at most 200 times with 50 ms of sleep and looper time each, so about 10 s, and stops
     * early once the handler has count messages. It returns whatever has arrived even on timeout,
     * so callers must check the size themselves.
     */
    private static List<String> await(String handler, int count) throws InterruptedException {
        for (int i = 0; i < 200 && messages(handler).size() < count; i++) waitFor(50);
        return messages(handler);
    }

    /**
     * Checks each part only as a substring, in any order, and names the missing part on failure;
     * "level=4" would also match "level=42".
     */
    private static void assertHas(String message, String... parts) {
        for (String part : parts) assertTrue(message + " lacks " + part, message.contains(part));
    }

    @Test
    public void deviceQueriesGiveTheDeviceValues() {
        // The telephony values and ANDROID_ID are set before any getter runs, so those getters
        // must echo exactly these strings.
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setSimSerialNumber("89860000000000000001");
        shadowOf(phone).setSimOperatorName("中国移动");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        MainGameActivity a = activity;
        // Both lists are compared element by element, so the expected values must stay in the same
        // order as the getters. Boxed types matter too: the literal 4096 is an Integer, so a
        // getter returning a long would box to a Long and fail equals even with the same value.
        assertEquals(Arrays.asList("a1b2c3", 1, "1.0.0", 4096, 1536, 15625, 3906, 15625, 7812, 1, "02:00:00:00:00:00",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, "2G", "860000000000001", "89860000000000000001",
                "中国移动", "320x470", 0, "com.galrifen.rysn", "晨光", true),
                Arrays.asList(a.getAndroidID(), a.getAppVersionCode(), a.getAppVersionName(), a.getDeviceTotalMemorySize(),
                        a.getDeviceAvailableMemorySize(), a.getTotalInternalBlockSize(), a.getAvailableInternalBlockSize(),
                        a.getTotalSDCardBlockSize(), a.getAvailableSDCardBlockSize(), a.isExistSDCard(), a.getDeviceMacAddress(),
                        a.getDeviceManufacturer(), a.getDeviceModel(), a.getDeviceSystemVersion(), a.getDeviceNetworkType(),
                        a.getIMEI(), a.getSimSerialNumber(), a.getProvidersName(), a.getScreenSize(), a.getNotchHeight(),
                        a.getPackageName(), a.getGameName(), a.isNetworkConnected(false)));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), a.getExternalCameraDir());
        // The trailing "|" in the pattern also accepts an empty string, so the check passes when
        // there is no address as well as for a dotted quad. Any result starting with the loopback
        // prefix 127. fails.
        assertTrue(a.getLocalIpAddress().matches("(\\d+\\.){3}\\d+|") && !a.getLocalIpAddress().startsWith("127."));
    }

    @Test
    public void vibrateRunsTheVibratorForTheTimeAsked() {
        // The shadow vibrator records both the on state and the 300 ms duration passed through
        // StartShaking.
        activity.InitShaking();
        activity.StartShaking(300);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void flashlightPermissionGrantedAnswersTrue() {
        // The answer is posted to the main looper, so idle must run before the message can be
        // read.
        activity.bCameraPower();
        idle();
        assertEquals("[bCamereOpen=true]", messages("HandleCameraPower").toString());
    }

    @Test
    public void locationFirstFixGivesPositionAndCity() {
        activity.getLocalPostion();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix is reused for the second report with only the latitude changed. The single
        // expected message proves that only the first fix is reported, and that the city comes
        // from the StandInGeocoder shadow set up by the base class.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        idle();
        fix.setLatitude(23.13);
        shadowOf(manager).simulateLocation(fix);
        idle();
        List<String> found = messages("HandleLocalPostion");
        assertEquals(1, found.size());
        assertHas(found.get(0), "permission=1", "latitude=31.23", "longitude=121.47", "city=上海市", "province=上海市");
    }

    @Test
    public void deniedCameraAndLocationAnswerTheGame() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each request is answered right after it is made, because getLastRequestedPermission only
        // holds the most recent request.
        activity.bCameraPower();
        answerDenied();
        activity.getLocalPostion();
        answerDenied();
        assertEquals("[bCamereOpen=false]", messages("HandleCameraPower").toString());
        assertEquals("[permission=0]", messages("HandleLocalPostion").toString());
    }

    /**
     * Completes the pending runtime request the way the system would: one PERMISSION_DENIED per
     * requested permission, under the same request code.
     */
    private void answerDenied() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    @Test
    public void weatherOfACityReachesTheGame() throws Exception {
        // The weather lookup returns on a background thread from the stub server started by the
        // base class, so the result is polled rather than idled for.
        activity.getWeather("101280101");
        List<String> found = await("HandleWeather", 1);
        assertEquals(1, found.size());
        assertHas(found.get(0), "result=1", "city=广州", "cityid=101280101", "temp1=15℃", "temp2=23℃", "weather=小雨");
    }

    @Test
    public void weatherOfAnUnknownCityFails() throws Exception {
        activity.getWeather("101999999");
        // An unknown city id must produce only result=0, with no other keys.
        assertEquals("[result=0]", await("HandleWeather", 1).toString());
    }

    @Test
    public void unzipUnpacksTheFiles() throws Exception {
        File zip = temp.newFile("res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The nested entry name means extraction must create the data subdirectory before
            // writing a.txt.
            out.putNextEntry(new ZipEntry("data/a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        File dir = temp.newFolder("out");
        activity.extractFile(zip.getPath(), dir.getPath());
        assertEquals("[result=0]", await("HandleUnzipResult", 1).toString());
        assertEquals("hello", new String(Files.readAllBytes(new File(dir, "data/a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipOfABadZipOrWithoutRoomSaysWhy() throws Exception {
        File bad = temp.newFile("bad.zip");
        Files.write(bad.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        activity.extractFile(bad.getPath(), temp.newFolder("out").getPath());
        String result = await("HandleUnzipResult", 1).get(0);
        // A corrupt archive reports the exception class name after result= instead of 0.
        assertTrue(result, result.startsWith("result=java.util.zip.ZipException"));

        // Per the ShadowStatFs arguments, external storage reports 100000 blocks with 24000 free
        // and 24000 available. The test expects this to trigger the low-space dialog instead of an
        // unzip: the message count stays at one, so no second HandleUnzipResult is sent.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 24000, 24000);
        activity.extractFile(bad.getPath(), temp.getRoot().getPath());
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("存储空间不足，请清理后再试", shadowOf(dialog).getMessage().toString());
        assertEquals(1, messages("HandleUnzipResult").size());
    }

    @Test
    public void volumeAndFrequencyComeFromTheCapture() throws Exception {
        // The visualizer is created here; capture reads it by reflection, so this call must come
        // first.
        activity.GetCurrentAndriodVolume();
        capture(128 + 100, 100);
        assertEquals(40, activity.GetcurrentVolume());
        // the phone gives its rate in mHz; nothing plays through the activity's player
        assertEquals(100L * 44100000 / 1024, activity.currentFrequency());
        // All samples at 128 sit on the unsigned midpoint, that is silence, so the volume drops to
        // 0.
        capture(128, 0);
        assertEquals(0, activity.GetcurrentVolume());
    }

    /** One capture of the visualizer: 8-bit unsigned samples all at sample, an FFT peak at bin. */
    private void capture(final int sample, final int bin) throws Exception {
        // The source is replaced on every call so that each capture carries its own sample and
        // bin.
        ShadowVisualizer shadow = shadowOf((Visualizer) field("visualizer"));
        shadow.setSource(new ShadowVisualizer.VisualizerSource() {
            public int getSamplingRate() {
                return 44100000;
            }

            public int getWaveForm(byte[] data) {
                Arrays.fill(data, (byte) sample);
                return Visualizer.SUCCESS;
            }

            public int getFft(byte[] data) {
                // The Visualizer FFT layout puts the real part of bin k at 2k and the imaginary
                // part at 2k+1. For bin 0 these two slots hold the DC and Nyquist values.
                data[2 * bin] = 90;
                data[2 * bin + 1] = 40;
                return Visualizer.SUCCESS;
            }
        });
        // Delivers one waveform and one FFT to whatever capture listener the activity registered.
        shadow.triggerDataCapture();
    }

    /**
     * Reads a private field of the activity. It throws NoSuchFieldException if the name no longer
     * matches.
     */
    private Object field(String name) throws Exception {
        Field field = MainGameActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void batteryChangesReachTheGameWhileRegistered() {
        // The third broadcast goes out after unregistering and must not reach the game, so exactly
        // two messages are expected, in send order.
        activity.registerBatteryReceiver();
        battery(42, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(41, BatteryManager.BATTERY_STATUS_DISCHARGING);
        activity.unregisterBatteryReceiver();
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        List<String> found = messages("HandleBatteryChanged");
        assertEquals(2, found.size());
        assertHas(found.get(0), "level=42", "isCharging=true");
        assertHas(found.get(1), "level=41", "isCharging=false");
    }

    private void battery(int level, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        // Scale is 100, so the level extra is also the percentage. idle is needed because the
        // broadcast is delivered on the main looper.
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        activity.sendBroadcast(intent);
        idle();
    }
}
