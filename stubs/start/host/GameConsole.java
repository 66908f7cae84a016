/*
 * The start: Robolectric stands in for the Android device and the Unity engine's host. It builds
 * MainGameActivity as Android would, grants the manifest's permissions, starts the server
 * stand-ins (StubServer) and points the app's HTTP at them, then reads commands from standard
 * input and prints what reaches UnityPlayer.UnitySendMessage, toasts, dialogs and started intents.
 *
 *   method arg arg ...   calls that public method of the activity ("" is an empty string)
 *   wait ms              lets the main looper's clock and the background threads run that long
 *   back | touch         presses the back key | taps the screen
 *   ok | cancel          presses a button of the dialog on screen
 *   background | foreground   moves the app out of / back to the front
 *   alarms | alarm       lists the alarms AlarmManager holds | fires the next one
 *   shake                shakes the phone (three accelerometer samples 100 ms apart)
 *   location lat lon     a GPS fix at that place
 *   battery level charging   the battery reports that level (percent) and state (true/false)
 *   sound amplitude      the microphone hears a tone of that amplitude (0-127): one capture reaches
 *                        the visualizer that GetCurrentAndriodVolume made
 *   allowinstall         the user allows installing from this app in the settings screen and comes back
 */
package host;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.audiofx.Visualizer;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovo.morning.MainGameActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInGeocoder.class, StandInMicrophone.class, StandInVisualizer.class})
public class GameConsole {
    private ActivityController<MainGameActivity> controller;
    private MainGameActivity activity;
    private int logsSeen, toastsSeen, dialogsSeen;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(GameConsole.class).wasSuccessful() ? 0 : 1);
    }

    /** The device's part: permissions granted, storage mounted with room on it, memory, an accelerometer. */
    public static void prepareDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Fixed device memory: 4096L << 20 is 4096 MiB (4,294,967,296 bytes) in all and 1536 MiB
        // free, the same on every run, unlike a phone.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1536L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Fixed block counts (total, free, available) for the external storage, data and files
        // folders, so the free space the app reads never changes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4000000, 2000000, 2000000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4000000, 1000000, 1000000);
        ShadowStatFs.registerStats(app.getFilesDir(), 4000000, 1000000, 1000000);
    }

    @Test
    public void session() throws Exception {
        StubServer server = StubServer.start();
        prepareDevice();
        controller = Robolectric.buildActivity(MainGameActivity.class).setup();
        activity = controller.get();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("$ " + line);
            try {
                run(line.split("\\s+"));
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
                if (System.getenv("TRACE") != null) cause.printStackTrace(System.out);
            }
            // Running the main looper after each command lets posted work finish before print()
            // reports it.
            shadowOf(Looper.getMainLooper()).idle();
            print();
        }
        controller.pause().stop().destroy();
        waitFor(1000);
        server.stop();
    }

    private void run(String[] words) throws Exception {
        switch (words[0]) {
            case "wait":
                waitFor(Long.parseLong(words[1]));
                return;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "touch":
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0);
                System.out.println("= passed on: " + activity.dispatchTouchEvent(down));
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
                return;
            case "ok":
            case "cancel":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof AlertDialog && dialog.isShowing()) {
                    ((AlertDialog) dialog).getButton(words[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE
                            : DialogInterface.BUTTON_NEGATIVE).performClick();
                } else {
                    System.out.println("! no dialog with buttons on screen");
                }
                return;
            case "background":
                // Like going to the home screen: pause then stop, with no destroy.
                controller.pause().stop();
                return;
            case "foreground":
                // Like coming back: onRestart and onStart through restart(), then onResume.
                controller.restart().resume();
                return;
            case "alarms":
                AlarmManager held = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(held).getScheduledAlarms()) {
                    System.out.println("= alarm at " + new java.util.Date(alarm.getTriggerAtMs()));
                }
                return;
            case "alarm":
                AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
                if (next == null) {
                    System.out.println("! no alarm set");
                } else {
                    shadowOf(am).fireAlarm(next);
                }
                return;
            case "shake":
                shake(activity);
                return;
            case "location":
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[1]));
                fix.setLongitude(Double.parseDouble(words[2]));
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                return;
            case "battery":
                Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
                battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(words[1]));
                battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
                battery.putExtra(BatteryManager.EXTRA_STATUS, Boolean.parseBoolean(words[2])
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
                activity.sendBroadcast(battery);
                return;
            case "sound":
                sound(activity, Byte.parseByte(words[1]));
                return;
            case "allowinstall":
                shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
                Method result = android.app.Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                // Calls onActivityResult directly with that request code and null data, with no
                // settings screen shown, which a real device would need first.
                result.invoke(activity, 10001, android.app.Activity.RESULT_OK, null);
                return;
            default:
                call(words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /** The user shakes the phone: three accelerometer samples 100 ms apart. */
    public static void shake(Context context) throws InterruptedException {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        for (float[] sample : new float[][]{{0, 0, 9.8f}, {15, 10, 0}, {-15, -10, 9}}) {
            Thread.sleep(100);
            // Moves the looper clock with each sample, so the sensor timestamps from
            // elapsedRealtimeNanos are 100 ms apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(sample).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
    }

    /** The device's audio: a square wave of that amplitude and its FFT peak, as one visualizer capture. */
    private static void sound(MainGameActivity activity, final byte amplitude) throws Exception {
        Field field = MainGameActivity.class.getDeclaredField("visualizer");
        field.setAccessible(true);
        Visualizer visualizer = (Visualizer) field.get(activity);
        if (visualizer == null) {
            System.out.println("! no visualizer: call GetCurrentAndriodVolume first");
            return;
        }
        StandInVisualizer capture = Shadow.extract(visualizer);
        capture.setSource(new ShadowVisualizer.VisualizerSource() {
            public int getSamplingRate() {
                return 44100000; // mHz
            }

            public int getWaveForm(byte[] data) {
                // 8-bit unsigned samples around 128, as a phone's visualizer gives them
                for (int i = 0; i < data.length; i++) data[i] = (byte) (128 + (i % 2 == 0 ? amplitude : -amplitude));
                return Visualizer.SUCCESS;
            }

            public int getFft(byte[] data) {
                Arrays.fill(data, (byte) 0);
                // In Visualizer's FFT layout (byte 0 the DC term, byte 1 the Nyquist term, then
                // real and imaginary pairs), this sets a single real part near the middle band,
                // with every other term zero.
                data[data.length / 2] = amplitude;
                return Visualizer.SUCCESS;
            }
        });
        capture.triggerDataCapture();
    }

    /** Android's part for services: creates and starts those the app started, destroys those it stopped. */
    public static void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                // One instance per class name, created at its first start, as Android keeps one
                // instance per running service.
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // Android gives each start a new, increasing start id and delivery flags; here every
            // start gets flags 0 and start id 1.
            services.get(name).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
            // A stop for a service never started here is ignored.
            if (running != null) running.destroy();
        }
    }

    /** Calls the activity's public method of that name and argument count, as the game's scripts do. */
    private void call(String name, String[] args) throws Exception {
        for (Method m : MainGameActivity.class.getMethods()) {
            // The first match in getMethods() order is called, so among overloads with the same
            // argument count the choice is not fixed.
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                values[i] = convert(args[i].equals("\"\"") ? "" : args[i], types[i]);
            }
            Object result = m.invoke(activity, values);
            if (m.getReturnType() != void.class) System.out.println("= " + result);
            return;
        }
        System.out.println("! no public method " + name + " with " + args.length + " argument(s)");
    }

    private static Object convert(String text, Class<?> type) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        return text;
    }

    /** Runs the main looper's clock and the real background threads side by side. */
    private void waitFor(long ms) throws Exception {
        for (long left = ms; left > 0; left -= 100) {
            long step = Math.min(100, left);
            Thread.sleep(step);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            print();
        }
    }

    private void print() throws ClassNotFoundException {
        runServices();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals(com.unity3d.player.UnityPlayer.TAG)) {
                System.out.println("> " + item.msg);
            } else if (item.type >= Log.INFO && !item.tag.startsWith("Robolectric")) {
                System.out.println("  [" + item.tag + "] " + item.msg);
            }
        }
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toasts.size() > toastsSeen) {
            toastsSeen = toasts.size();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            System.out.println("dialog: " + describe(dialogs.get(dialogsSeen)));
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + started + (started.getData() != null ? " " + started.getData() : ""));
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MainGameActivity.class.getName())) {
                controller.newIntent(started); // singleTask: the running activity gets the launch
            }
        }
    }

    private static String describe(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        if (dialog instanceof AlertDialog) {
            texts.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
            texts.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                View button = ((AlertDialog) dialog).getButton(which);
                if (button instanceof TextView && button.getVisibility() == View.VISIBLE) {
                    texts.add("[" + ((TextView) button).getText() + "]");
                }
            }
        } else if (dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
