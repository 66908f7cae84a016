/*
 * Connects a Unity game to Android and to a login and payment SDK layer. The activity extends
 * UnityPlayerActivity and stores itself in the static mainActivity. Its public methods are called
 * by the game by name, and results go back through GameUtil.sendMessageToUnity3D as a handler name
 * plus a Bundle. Startup order is onCreate (permission request, splash, session id, network check
 * and reports), then StartInitSDK (alarm flags, then initSDK). Login waits on the isSDKInitSuc
 * state and is replayed when init completes. Lifecycle events are forwarded to SDKHelper, and
 * after login a touch-driven timer dims the screen and switches on a low frame rate mode.
 */
package com.melnovo.morning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gzpublic.app.sdk.framework.Installation;
import com.gzpublic.app.sdk.framework.PoolReport;
import com.gzpublic.app.sdk.framework.PoolSdkConfig;
import com.gzpublic.app.sdk.framework.PoolSdkHelper;
import com.melnovo.morning.lib.alarmclock.alarm.AlarmMgr;
import com.melnovo.morning.lib.bigdata.DataRecordDrainModel;
import com.melnovo.morning.lib.dowload.DownLoadThread;
import com.melnovo.morning.lib.sdk.SDKAccountCallback;
import com.melnovo.morning.lib.sdk.SDKExitCallback;
import com.melnovo.morning.lib.sdk.SDKHelper;
import com.melnovo.morning.lib.sdk.SDKInitCallback;
import com.melnovo.morning.lib.sdk.SDKLoginCallback;
import com.melnovo.morning.lib.sdk.SensorManagerHelper;
import com.melnovo.morning.lib.utils.BatteryReceiver;
import com.melnovo.morning.lib.utils.CustomProgressDialog;
import com.melnovo.morning.lib.utils.DeviceUtil;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameTips;
import com.melnovo.morning.lib.utils.GameUtil;
import com.melnovo.morning.lib.utils.LocationUtils;
import com.melnovo.morning.lib.utils.NotchScreenUtil;
import com.melnovo.morning.lib.utils.PermisstionUtil;
import com.melnovo.morning.lib.utils.SharedPrefsUtil;
import com.melnovo.morning.lib.utils.WeatherUtils;
import com.melnovo.morning.lib.webview.WebViewPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Most members are static or reached through mainActivity, so only one live instance is expected;
 * nearly every SDK and dialog call switches to the UI thread with runOnUiThread before touching
 * views or the SDK.
 */
public class MainGameActivity extends UnityPlayerActivity {

    /**
     * Set before super.onCreate in onCreate, because checkSDK, the SDK helpers and many methods
     * here use this static field instead of this. It must point at the current instance before any
     * of them runs.
     */
    public static MainGameActivity mainActivity = null; // 全局用于sdk获取 application中的 Activity

    //声明一遍全局变量 dialog，记得每次用完后记得释放，调用时使用 MainGameActivity.mAutoLoginWaitingDlg.XXXX
    public static Dialog mAutoLoginWaitingDlg = null;

    /**
     * Three states: initSDK works only while it is not 1, onInitSuccess sets 1, onInitFailed sets
     * -1, and login branches on it. It is volatile because login reads it before switching to the
     * UI thread while the SDK callbacks write it.
     */
    private volatile int isSDKInitSuc = 0; // 用于标示SDK初始化是否成功, 1:初始化成功 0:没有初始化 -1:初始化失败

    /**
     * Set by every login call. onInitSuccess checks it to replay a login that arrived before init
     * finished, using the loginCustomParam saved in the same call.
     */
    private volatile boolean isCallLogin = false;// 标记是否SDK初始化完成过后 已经调用过登录

    /**
     * Becomes true only when a login result bundle has result "true". It gates the dim-screen
     * timers in startSleepTask and the frame-rate restore in regainGameDefaultFPS; nothing here
     * sets it back to false.
     */
    private boolean isLoginSuc = false;//用于标示 登录成功与否

    /**
     * Debounce guard for login: set when an SDK login starts and cleared by allowCallLogin 1000 ms
     * later, so login calls inside that window are dropped.
     */
    private boolean isShowSdkLoginView = false;//是否显示sdk显示界面

    /**
     * Starts true, so StartInitSDK normally goes straight to initSDK; the polling timer in
     * openPermissionsCountDownTimer is used only while it is false.
     */
    private boolean isPermissions = true;//Android6.0 是否已获取权限

    /**
     * Written true by onResume and false by onPause and onStop; read through IsForeground.
     */
    private static boolean isForeground = false; //程序是否在前台运行

    /**
     * Kept so that onInitSuccess can replay a deferred login with the same parameter the game
     * passed.
     */
    private String loginCustomParam = ""; // 登录自定义透传参数

    /**
     * Held so unregisterBatteryReceiver can remove the same instance; null means no receiver is
     * registered.
     */
    private BatteryReceiver myBatteryReceiver = null; // 电池监听

    private static String xingeToken = null; // 信鸽推送 -Token

    /**
     * Last id produced by getSessionId, formed as appSessionPrefix, an underscore and the counter
     * value.
     */
    private static String appSessionId = null; // 游戏认证ID

    /**
     * Built in onCreate as "<uuid>_<currentTimeMillis>", so each activity creation gets its own
     * prefix.
     */
    private static String appSessionPrefix = null; // 认证ID前缀

    /**
     * Post-incremented on each new id, so ids for one prefix end in _0, _1, _2 and so on. Being
     * static, it keeps counting if the activity is recreated in the same process, even though
     * onCreate builds a fresh prefix.
     */
    private static int sessionIdNum = 0; //认证单号

    /**
     * Created lazily by initSensor on the first SensorStartingLisener call and reused afterwards.
     */
    private SensorManagerHelper sensorHelper;

    /**
     * 60,000 ms without a touch or resume, after which sleepWindowTask dims the screen.
     */
    private long delayTime = 1 * 60 * 1000;     //默认一分钟
    /**
     * 120,000 ms, after which showGameGuideTask turns on low frame rate mode; both delays restart
     * on every touch and resume.
     */
    private long gameGuidedelayTime = 2 * 60 * 1000; //默认两分钟
    /**
     * Main-looper handler created in onCreate. It runs the dim, guide and login-debounce
     * runnables, so startSleepTask, stopSleepTask and login must not run before onCreate.
     */
    private Handler lightHandler;
    /**
     * Window brightness read once in onCreate; startSleepTask restores it, truncated to int, on
     * each touch or resume after login.
     */
    private float maxLight;
    /**
     * Last value passed to SetLightness; dispatchTouchEvent compares it to 1 to tell whether the
     * screen is in the dimmed state.
     */
    float currentLight;


    /**
     * Fetched lazily by InitShaking the first time StartShaking runs.
     */
    private static Vibrator vb = null;//震动
    /**
     * Written by the waveform callback and returned by GetcurrentVolume. Being static, it keeps
     * the last level after capture is released.
     */
    private static int currentVolume = 0;//音量
    /**
     * Written by the FFT callback and returned by currentFrequency().
     */
    private static int currentFrequency = 0;//频率
    /**
     * Set by updateApk for non-store updates; onActivityResult calls its install step for request
     * code 10001.
     */
    private static DownLoadThread currentDownLoadThread = null;  //下载线程

    /**
     * The player only supplies an audio session id for the Visualizer; releaseVolumeCapture
     * releases both together.
     */
    private MediaPlayer mMediaPlayer; //音频播放
    private Visualizer visualizer;


    /**
     * The splash image and tip text are added over the Unity view by onShowSplash and removed by
     * onHideSplash. A non-null bgView is what marks the splash as shown.
     */
    protected ImageView bgView = null;       // 闪屏图
    protected TextView bgTextView = null;

    /**
     * Runs for 60,000 ms with 500 ms ticks, about 120 updates in total, then stops and leaves the
     * last text in place.
     */
    protected CountDownTimer bgCountDownTimer = null; // 每隔 0.5秒 按规则切换文本
    /**
     * Number of ticks so far: values 1 to 12 choose game_tips1 to game_tips12, and later values
     * choose the dot count.
     */
    private int bgnCount = 0;                         // 文本计数
    /**
     * Polls every 500 ms for up to 3,600,000 ms until hasPermissions is true. It is nulled when it
     * fires, so openPermissionsCountDownTimer can start a new one.
     */
    protected CountDownTimer permissionsCountDownTimer = null; // 权限获取后恢复启动
    /**
     * -1 means no alarm id is pending. It is set from the launching or new intent and read once
     * through getAlarmRequestCode.
     */
    private int alarmRequestCode = -1;
    /**
     * Created during construction on the main thread, so it posts to the main looper; it carries
     * alarmRunnableTask.
     */
    private final Handler handler = new Handler();
    /**
     * Built by initAlarmClock and posted by clearAlarmFlags; it stays null, and clearAlarmFlags
     * does nothing, until StartInitSDK has run.
     */
    private Runnable alarmRunnableTask = null;
    /**
     * Static and created only when SDKHelper.getBGalrifen is true in StartInitSDK;
     * reportTrackEventPoint skips reporting while it is null.
     */
    private static TrackEvent trackEvent = null;
    /**
     * Created on the first setAlarm call; cancelAlarm does nothing before that.
     */
    private AlarmMgr alarmMgr = null;

    /**
     * Set by showGameGuideTask and cleared by regainGameDefaultFPS, so the restore message goes to
     * Unity once per low frame rate period.
     */
    private boolean bOpenLowFPS = false;//是否开启低帧率模式

    private String gameVerCode = "";//游戏内 数据版本号
    private String gameVerName = "";//games apk 版本号名称

    //亮度片段限制
    private void SetLightness(int brightness) { //赋值调整屏幕亮度
        // currentLight keeps the raw 0-255 value so that dispatchTouchEvent can detect the dim
        // level 1.
        currentLight = brightness;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Maps the 0-255 scale to the window's 0-1 fraction: 1 gives about 0.0039 and 255 gives
        // 1.0. setAttributes then applies the change to the window.
        lp.screenBrightness = brightness / 255.0f;
        this.getWindow().setAttributes(lp);

    }

    //睡眠倒计时 亮度修改
    Runnable sleepWindowTask = new Runnable() {
        // Runs on lightHandler delayTime after the latest touch or resume. Brightness 1 is the
        // same value dispatchTouchEvent checks to treat the screen as dimmed.
        public void run() {
            //调整屏幕亮度最暗
            SetLightness(1);
        }
    };

    /**
     * 低帧率模式 引导任务
     */
    Runnable showGameGuideTask = new Runnable() {
        // Setting bOpenLowFPS before messaging Unity lets the next touch or resume send the
        // restore message through regainGameDefaultFPS.
        public void run() {

            bOpenLowFPS = true;

            //开启低帧率模式
            GameUtil.sendMessageToUnity3D("HandleSendGameGuide", null);
        }
    };

    /**
     * Returns the window-level brightness override as a 0-1 fraction; a negative value means the
     * window follows the system brightness.
     */
    private float GetLightness() { //获取当前屏幕亮度
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        return lp.screenBrightness;
    }

    /**
     * Before Android N, tries to build a content URI for morning.apk in external storage with the
     * authority "<package>.fileProvider", and returns false if any exception is thrown. On N and
     * later the check is skipped and the result is true.
     */
    private boolean GetbFileProviderProduct() {
        boolean isExists = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                File urlFile = new File(Environment.getExternalStorageDirectory(), "morning.apk");
                FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileProvider", urlFile);
            } catch (Exception e) {
                isExists = false;
            }
        }
        return isExists;
    }
    // 通知SDK 游戏是否已经在前台了

    public static boolean IsForeground() {
        // Read by code outside this class. The value reflects the most recent onResume, onPause or
        // onStop.
        return isForeground;
    }

    /**
     * Registers an SDK logout callback that sends HandleSdkLogout to Unity. It is called right
     * after initSDK both in StartInitSDK and in the permission timer.
     */
    private void SetLogoutCallback() {
        SDKHelper.setLogoutCallback(new SDKAccountCallback() {
            @Override
            public void onLogoutSuccess() {
                GameUtil.sendMessageToUnity3D("HandleSdkLogout", null);
                GameLog.logInfo("myAndroid.SDKHelper.setLogoutCallback 登出SDK");

            }
        });
    }

    /**
     * 是否在检查权限模式
     *
     * @return
     */
    private static boolean checkSDK() {
        // True only on Android M or later with a targetSdkVersion above 22, where runtime
        // permission requests apply. It reads mainActivity, so it depends on onCreate assigning it
        // first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mainActivity.getApplicationContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * 获取sd卡的剩余容量
     *
     * @return
     */
    private long getCardFree() {
        // If DeviceUtil.sdCardFree reports a negative value, free space of the app's internal
        // files directory is used instead, as available blocks times block size in bytes. Any
        // exception returns -1, which extractFile treats as unknown and does not block on.
        long availableSpare = DeviceUtil.sdCardFree();
        try {
            if (availableSpare < 0) {
                File file = mainActivity.getFilesDir();
                StatFs sf = new StatFs(file.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    availableSpare = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
                } else {

                    // The int getters are widened to long before multiplying so large volumes do
                    // not overflow. For example, 600,000 blocks times 4096 bytes is 2,457,600,000,
                    // which is past the int limit.
                    availableSpare = (long) sf.getAvailableBlocks() * sf.getBlockSize();
                }
            }

        } catch (Exception e) {
            return -1;
        }
        return availableSpare;
    }

    /**
     * 获取已具备的权限
     */
    private void getHasPermissions() {
        String[] STORAGE = PermisstionUtil.STORAGE;
        String[] PHONE = PermisstionUtil.PHONE;

        String[] PERMISSIONS = new String[STORAGE.length + PHONE.length];
        System.arraycopy(STORAGE, 0, PERMISSIONS, 0, STORAGE.length);
        System.arraycopy(PHONE, 0, PERMISSIONS, STORAGE.length, PHONE.length);

        // Sets the flag that the polling timer in openPermissionsCountDownTimer reads back through
        // hasPermissions.
        isPermissions = true;
    }

    /**
     * Used only to build appSessionPrefix in onCreate.
     */
    private String getLocalUUID() {
        return DeviceUtil.getUUID(this);
    }

    /**
     * 闹钟流程 初始化
     */
    private void initAlarmClock() {
        // AlarmMgr maps the launching intent to an alarm id. A negative id means the activity was
        // not started by an alarm, and the screen is not woken.
        alarmRequestCode = AlarmMgr.getIdForIntent(getIntent());

        if (alarmRequestCode >= 0) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The window
            // flags then show the activity over the lock screen and keep the screen on, so the
            // lock is held only across the flag update.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
            wakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            wakeLock.release();
        }

        // Undoes the lock-screen flags. It is built on every initAlarmClock call, even without an
        // alarm id, so clearAlarmFlags can run it after StartInitSDK. removeCallbacks drops any
        // further queued copies of itself.
        alarmRunnableTask = new Runnable() {
            public void run() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                if (alarmRunnableTask != null)
                    handler.removeCallbacks(alarmRunnableTask);
            }
        };


    }


    /**
     * Where checkSDK holds, asks for storage and phone permissions together with request code 101.
     * A grant sets isPermissions; a denial only shows a tip and leaves the flag as it was.
     */
    private void initRequestPermissions() {
        if (checkSDK()) {
            String[] STORAGE = PermisstionUtil.STORAGE;
            String[] PHONE = PermisstionUtil.PHONE;

            // Concatenates the two lists, storage entries first and phone entries after them.
            String[] PERMISSIONS = new String[STORAGE.length + PHONE.length];
            System.arraycopy(STORAGE, 0, PERMISSIONS, 0, STORAGE.length);
            System.arraycopy(PHONE, 0, PERMISSIONS, STORAGE.length, PHONE.length);

            PermisstionUtil.requestPermissions(this, PERMISSIONS, 101
                , GameUtil.getText("sb_permisstion_storage"), new PermisstionUtil.OnPermissionResult() {
                    @Override
                    public void granted(int requestCode) {
                        isPermissions = true;
                    }

                    @Override
                    public void denied(int requestCode) {
                        GameTips.show("权限申请未通过");
                    }
                });
        }
    }

    /**
     * The shake handler vibrates (an 800 ms pause, then 1000 ms, no repeat) and sends
     * isStartSensor=true to Unity through GetSensorMessagerForJavac. The helper is built once and
     * reused.
     */
    private void initSensor() {
        if (sensorHelper == null) {
            sensorHelper = new SensorManagerHelper(this);
            sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                @Override
                public void onShake() {

                    GameLog.logInfo("开始摇晃手机了");
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isStartSensor", true);

                    Vibrate(mainActivity, new long[]{800, 1000}, false);

                    GameUtil.sendMessageToUnity3D("GetSensorMessagerForJavac", bundle);
                }
            });
        }
    }

    /**
     * The null check allows only one timer at a time. Each 500 ms tick refreshes and checks the
     * permission flag. Once the flag is set, the timer cancels itself, clears the field and runs
     * initSDK and SetLogoutCallback, the same pair StartInitSDK runs directly.
     */
    private void openPermissionsCountDownTimer() {
        if (permissionsCountDownTimer == null) {
            permissionsCountDownTimer = new CountDownTimer(3600 * 1000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getHasPermissions();
                    if (hasPermissions()) {
                        permissionsCountDownTimer.cancel();
                        permissionsCountDownTimer = null;
                        initSDK();
                        SetLogoutCallback();
                    }
                }

                @Override
                public void onFinish() {
                }
            };
            permissionsCountDownTimer.start();
        }
    }

    /**
     * 按规则取消低帧率模式
     */
    private void regainGameDefaultFPS() {
        // Both conditions are needed because low frame rate mode is entered only after login
        // through startSleepTask. Clearing the flag first keeps a burst of touches from sending
        // the restore message more than once.
        if (isLoginSuc && bOpenLowFPS) {
            bOpenLowFPS = false;

            //恢复游戏帧率 关闭低帧率模式
            GameUtil.sendMessageToUnity3D("HandleRegainGameDefaultFPS", null);
        }
    }


    /**
     * Registers for location updates with 0 ms and 0 m limits. The first onLocationChanged
     * unregisters, so Unity receives a single fix.
     */
    private void registerLocalPostion() {
        LocationUtils.register(this, 0, 0, new LocationUtils.OnLocationChangeListener() {
            @Override
            public void getLastKnownLocation(Location location) {
                GameLog.logInfo("onLocationChanged: " + location.getLatitude());
            }

            @Override
            public void onLocationChanged(Location location) {
                // Unregistering before reporting makes this a one-shot report, even if further
                // updates were already pending.
                LocationUtils.unregister(); //位置

                // The bundle from getCityInfo is extended with permission "1" and the coordinates
                // as decimal strings. The denied path in getLocalPostion sends only permission "0"
                // to the same handler.
                Bundle locBundle = LocationUtils.getCityInfo(MainGameActivity.this, location.getLatitude(), location.getLongitude());
                locBundle.putString("permission", "1");
                locBundle.putString("latitude", String.valueOf(location.getLatitude()));
                locBundle.putString("longitude", String.valueOf(location.getLongitude()));

                GameUtil.sendMessageToUnity3D("HandleLocalPostion", locBundle);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                GameLog.logInfo("onStatusChanged: ===========");
            }
        });
    }

    private void startSensor() {
        if (sensorHelper != null) {
            sensorHelper.start();
        }
    }

    /**
     * Does nothing before a successful login. After login it restores full brightness, cancels the
     * pending dim and guide tasks and schedules them again, so dimming happens 1 minute and the
     * guide 2 minutes after the latest touch or resume.
     */
    private void startSleepTask() {
        if (isLoginSuc) {
            //调整屏幕亮度最亮
            SetLightness((int) maxLight);
            // Removing before posting keeps a single pending copy of each task; without it, every
            // touch would queue another pair.
            stopSleepTask();
            lightHandler.postDelayed(sleepWindowTask, delayTime);       //睡屏幕
            lightHandler.postDelayed(showGameGuideTask, gameGuidedelayTime);    //开启低帧率模式
        }
    }


    private void stopSensor() {
        if (sensorHelper != null) {
            sensorHelper.stop();
        }
    }

    /**
     * Called from onPause so neither task fires in the background; onResume schedules them again
     * once logged in.
     */
    private void stopSleepTask() {
        lightHandler.removeCallbacks(sleepWindowTask);
        lightHandler.removeCallbacks(showGameGuideTask);
    }


    /**
     * StartInitSDK uses the same SDK check to decide whether to create the TrackEvent instance.
     */
    public boolean GetBGalrifen() {
        return SDKHelper.getBGalrifen(mainActivity);
    }

    //获取手机音量
    public void GetCurrentAndriodVolume() {
        // Creates a new player and visualizer on every call, releasing the previous ones. The
        // capture size is the largest allowed, the rate is half the maximum, and both waveform and
        // FFT capture are on.
        releaseVolumeCapture();
        mMediaPlayer = new MediaPlayer();
        visualizer = new Visualizer(mMediaPlayer.getAudioSessionId());
        //设置采集数据大小
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // 设置音频录入监听
        visualizer.setDataCaptureListener(
                new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                      int samplingRate) {
                        Log.i("AudioWave", "waveform" + bytes.length);
                        // Worked example: if every sample is 128, v is 0, log10(0) is negative
                        // infinity and the level clamps to 0. If every sample is 138 or 118, each
                        // square is 100, the mean is 100 and the level is 10*log10(100) = 20.
                        long v = 0;
                        // 累加 bytes 数值的平方 (samples are unsigned 8-bit, 128 is silence)
                        for (int i = 0; i < bytes.length; i++) {
                            v += Math.pow((bytes[i] & 0xFF) - 128, 2);
                        }
                        // 频谱能量均取平均值
                        double volume = 10 * Math.log10(v / (double) bytes.length);
                        // 获取音量等级 (silence gives 0)
                        currentVolume = (int) Math.max(0, volume);
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                                 int samplingRate) {
                        if (mMediaPlayer == null) {
                            return;
                        }
                        // 获取傅里叶变换 FFL测试 采集的数据 将傅里叶变换后的数据装换为频率频谱
                        float[] magnitudes = new float[bytes.length / 2];
                        // max ends as the index of the strongest real/imaginary pair, and the
                        // frequency is max times samplingRate divided by bytes.length, computed in
                        // long. With 1024 bytes, samplingRate 44,100,000 and max 10, the result is
                        // 441,000,000/1024 = 430,664.
                        int max = 0;
                        for (int i = 0; i < magnitudes.length; i++) {
                            // 由于byte[8] 第一维是实部，第二维是虚部，组织成复数
                            // 傅立叶变换得到的是一组复数
                            // 下面是通过离散傅氏变换求整个频谱的
                            magnitudes[i] = (float) Math.hypot(bytes[i * 2], bytes[i * 2 + 1]);
                            // The strict comparison keeps the lowest index on ties, so index 0
                            // wins when all magnitudes are equal.
                            if (magnitudes[max] < magnitudes[i]) {
                                max = i;
                            }
                        }
                        // 采集的频率和频谱的大小倍数关系
                        currentFrequency = (int) ((long) max * samplingRate / bytes.length);
                        // The long cast above matters because max 100 with the same rate would
                        // need 4,410,000,000 in the multiplication, beyond the int range.
                        Log.i("AudioFft", "currentFrequency=" + currentFrequency);
                    }
                },
                Visualizer.getMaxCaptureRate() / 2, true, true);
        // Capture is enabled last because the Visualizer accepts a capture size and listener only
        // while it is disabled.
        setVisualizerAble(true);
    }

    /**
     * Releases whichever of the player and visualizer exist. It is called by
     * setVisualizerAble(false), by onDestroy and at the start of each GetCurrentAndriodVolume.
     */
    private void releaseVolumeCapture() {
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        if (visualizer != null)
            visualizer.release();
    }

    /**
     * Returns the last level from the waveform callback, or 0 before any capture has run.
     */
    public int GetcurrentVolume() {
        GameLog.logInfo("currentVolume" + currentVolume);
        return currentVolume;
    }

    /**
     * Caches the system vibrator in the static field that StartShaking uses.
     */
    public void InitShaking() {
        vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    //注册监听
    public void SensorStartingLisener() {
        // Creates the shake listener on the first call and then starts sensing; SensorStopLisener
        // stops it and reports isStopSensor=true.
        initSensor();
        startSensor();
    }

    //取消监听

    public void SensorStopLisener() {
        stopSensor();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isStopSensor", true);
        GameUtil.sendMessageToUnity3D("GetSensorMessagerForJavac", bundle);
    }

    // C# 设置闪光灯
    public void SetPower(boolean camereOpen) {
        // Relays the flag to Unity's HandleCameraPower; bCameraPower calls it with the result of
        // the camera permission request.
        Bundle bundle = new Bundle();
        bundle.putBoolean("bCamereOpen", camereOpen);
        GameUtil.sendMessageToUnity3D("HandleCameraPower", bundle);
    }


    //初始化闹钟与SDK
    public void StartInitSDK() {
        // Unity calls this after startup. All work runs on the UI thread: alarm setup first, then
        // SDK init (directly or through the permission poll), then the optional TrackEvent setup.
        GameLog.logInfo("StartInitSDK");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAlarmClock();
                if (isPermissions) {
                    initSDK();
                    SetLogoutCallback();
                } else {
                    openPermissionsCountDownTimer();
                }
                // TrackEvent is obtained as a shared instance, and its init runs on every
                // StartInitSDK call that reaches this branch.
                if (SDKHelper.getBGalrifen(MainGameActivity.mainActivity)) {
                    trackEvent = TrackEvent.getInstance();
                    trackEvent.init(MainGameActivity.mainActivity);
                }
            }
        });
    }

    /**
     * Vibrates for time milliseconds, fetching the vibrator on first use.
     */
    public void StartShaking(long time) {
        if (vb == null) {
            InitShaking();
        }
        vb.vibrate(time);
    }

    /**
     * Repeat index 1 loops the pattern from its second entry, and -1 plays it once. For {800,
     * 1000} that is an 800 ms wait followed by 1000 ms of vibration.
     */
    public void Vibrate(Activity act, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }

    //android 开启闪光灯
    public void bCameraPower() {

        // Uses request code 101, the same as the startup storage and phone request. Answers reach
        // this callback through onRequestPermissionsResult and PermisstionUtil.
        PermisstionUtil.requestPermissions(MainGameActivity.this, PermisstionUtil.CAMERA, 101,
                GameUtil.getText("sb_permisstion_explainmsg"), new PermisstionUtil.OnPermissionResult() {
                    @Override
                    public void granted(int requestCode) {
                        // 成功允许
                        SetPower(true);
                    }

                    @Override
                    public void denied(int requestCode) {
                        // 拒绝
                        SetPower(false);
                    }
                });
    }

    public void bindXingeAccount(final int serverId) {
    }

    /**
     * Parses the JSON text into a Bundle and hands it to the SDK on the UI thread.
     */
    public void callSdkEvent(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle param = GameUtil.parseJsonString2Bundle(content);
                SDKHelper.callSdkEvent(mainActivity, param);
            }
        });
    }

    public void cancelAlarm(int requestCode) {
        if (alarmMgr != null) {
            alarmMgr.cancelAlarm(requestCode);
        }
    }

    /**
     * Posts the runnable built by initAlarmClock to clear the lock-screen flags; does nothing if
     * StartInitSDK has not run yet.
     */
    public void clearAlarmFlags() {

        if (alarmRunnableTask != null)
            handler.post(alarmRunnableTask);
    }

    public void closeWebView() {
        WebViewPlugin.closeWebView();
    }

    //android currentFrequency
    public int currentFrequency() {
        // Returns the last dominant frequency from the FFT callback, or 0 before any capture.
        GameLog.logInfo("currentFrequency" + currentFrequency);
        return currentFrequency;
    }

    // 捕获事件
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key press shows the exit flow on ACTION_DOWN only, and every event is still
        // passed to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                showExitDialog();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {

        //点击手机屏幕时  判断当前帧率 是否需要恢复
        regainGameDefaultFPS();

        boolean ret = false;
        // When the screen is at dim level 1, the touch only restarts the timers and is not
        // dispatched (false is returned), so the first tap on a dimmed screen brightens it without
        // reaching the game.
        if (currentLight == 1) { //当前亮度等于1(足够暗）
            startSleepTask(); //点击的时候，call 倒计时函数
        } else {
            startSleepTask(); //点击的时候，call 倒计时函数
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    //	关闭游戏
    public void exitApp() {
        // Finishes the activity and then ends the whole process.
        this.finish();
        System.exit(0);
    }

    /**
     * 解压文件
     *
     * @param zipFile
     * @param location
     */
    public void extractFile(final String zipFile, final String location) {
        // Free space in bytes, or -1 when it cannot be read.
        long availSize = getCardFree();
        // 判断剩余空间是否小于100M 空间获取失败(小于0 不处理)
        if (availSize <= (1024000 * 100) && availSize >= 0) {
            // Blocks only when free space is known and at most 1024000*100 = 102,400,000 bytes.
            // For example, 50,000,000 shows the space tip, whose only button exits the app, while
            // -1 skips the check and unzips.
            System.out.println("===== 剩余空间大小不足");
            showAndroidSpaceTips("sd_notEnoughSpace", "");
        } else
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Unzips off the UI thread. Unity gets HandleUnzipResult with result "0"
                        // on success, or the exception text when an IOException occurs.
                        DeviceUtil.unzip(zipFile, location);
                        Bundle bundle = new Bundle();
                        bundle.putString("result", "0");
                        GameUtil.sendMessageToUnity3D("HandleUnzipResult", bundle);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", e.toString());
                        GameUtil.sendMessageToUnity3D("HandleUnzipResult", bundle);
                    }
                }
            }).start();
    }

    public void finishRecording() {
        // Recording is stopped before the file is checked. existsFile is true only when the file
        // exists and is non-empty.
        GameUtil.stopRecord();
        if (GameUtil.file.exists() && GameUtil.file.length() > 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("existsFile", true);
            GameUtil.sendMessageToUnity3D("GetValueForJavaFunc", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("existsFile", false);
            GameUtil.sendMessageToUnity3D("GetValueForJavaFunc", bundle);
        }
    }

    public int getAlarmRequestCode() {
        // Read-once: returns the pending alarm id and resets it to -1. For example, id 3 gives 3,
        // then -1 on the next call until a new alarm intent arrives.
        int idBeforeClean = alarmRequestCode;
        alarmRequestCode = -1;
        return idBeforeClean;
    }

    /**
     * @return 获取安卓设备ID
     */
    public String getAndroidID() {
        return DeviceUtil.getAndroidID(this);
    }

    /**
     * 获取整包APP版本号
     *
     * @return
     */
    public String getAppBaseVersionCode() {
        // Read from the manifest meta-data under that key.
        return GameUtil.getManifestMeta(this, "SJH_VERSION_APP_CODE");
    }

    /*
     * 获取AppID
     *
     * @return
     */
    public String getAppID() {
        return SDKHelper.getAppID();
    }

    /**
     * 游戏versionCode
     *
     * @return
     */
    public int getAppVersionCode() {
        return DeviceUtil.getAppVersionCode(this);
    }

    /**
     * 游戏versionName
     *
     * @return
     */
    public String getAppVersionName() {
        return DeviceUtil.getAppVersionName(this);
    }


    /*
     * 获取可用内部存储空间
     */
    public int getAvailableInternalBlockSize() {

        return DeviceUtil.toFileSize(DeviceUtil.getAvailableInternalBlockSize());
    }

    public int getAvailableSDCardBlockSize() {
        return DeviceUtil.toFileSize(DeviceUtil.sdCardFree());
    }

    /**
     * 渠道ID
     *
     * @return
     */
    public String getChannelId() {
        // Falls back to "errorChannelId" when the manifest entry is absent, so the caller never
        // gets null.
        String ret = GameUtil.getManifestMeta(this, "SJH_CHANNEL_ID");
        if (ret == null)
            ret = "errorChannelId";
        return ret;
    }

    /**
     * @return 获取ChnUid
     */
    public String getChnuid() {
        return SDKHelper.getChnuid();
    }

    /*
     * 获取当前可用内存
     *
     * @return size
     */
    public int getDeviceAvailableMemorySize() {
        return DeviceUtil.getAvailableMemory(this);
    }

    /**
     * @return 获取设备Mac地址
     */
    public String getDeviceMacAddress() {

        return DeviceUtil.getDeviceMacAddress(this);
    }

    /**
     * 获取设备厂商
     *
     * @return 手机制造商
     */
    public String getDeviceManufacturer() {
        return DeviceUtil.getDeviceManufacturer();
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public String getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    /*
     * 获取网络连接状态
     */
    public String getDeviceNetworkType() {
        return DeviceUtil.getDeviceNetworkType(this);
    }

    /**
     * 获取设备系统版本
     *
     * @return
     */
    public String getDeviceSystemVersion() {
        return DeviceUtil.getDeviceSystemVersion();
    }


    /*
     * 获取手机总内存
     */
    public int getDeviceTotalMemorySize() {
        return DeviceUtil.getTotalMemorySize(this);
    }

    /*
     * 获取调用手机摄像头的存储路径
     * @return String该参数实际为手机内界存储卡摄像头调用时的默认存储路径。如：/sdcard/DCIM
     */
    public String getExternalCameraDir() {

        File sdDir = null;
        // Kept as the result when the public DCIM lookup throws.
        String result = "/sdcard/DCIM";
        try {
            sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            result = sdDir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * @return 获取游戏名称
     */
    public String getGameName() {
        return GameUtil.getAppName(mainActivity);
    }

    public String getIMEI() {
        return DeviceUtil.getIMEI(this);
    }

    public boolean getIsFirstStartup() {
        return PoolReport.isFirstStart(this);
    }

    public String getLocalFileInfo() {
        return DeviceUtil.getLocalFileInfo(mainActivity);
    }

    /**
     * @return 获取设备IP地址
     */
    public String getLocalIpAddress() {
        return DeviceUtil.getLocalIpAddress();
    }

    public void getLocalPostion() {
        String[] LOCATION = PermisstionUtil.LOCATION;
        PermisstionUtil.requestPermissions(MainGameActivity.this, LOCATION, 100,
                GameUtil.getText("sb_permisstion_explainmsg"), new PermisstionUtil.OnPermissionResult() {
                    @Override
                    public void granted(int requestCode) {
                        registerLocalPostion();
                    }

                    @Override
                    public void denied(int requestCode) {
                        GameLog.logInfo("requestPermissions  denied: ");
                        Bundle bundle = new Bundle();
                        bundle.putString("permission", "0");
                        GameUtil.sendMessageToUnity3D("HandleLocalPostion", bundle);

                    }
                });
    }


    //android call cs
    public void getMessageToUnity3D(String para) {
        GameUtil.getMessageToUnity3D(para);
    }

    /**
     * 获取刘海屏高度
     *
     * @return
     */
    public int getNotchHeight() {
        return NotchScreenUtil.getNotchHeight(mainActivity);
    }

    // 获取包名
    public String getPackageName() {
        return GameUtil.getPackageName(mainActivity);
    }

    /**
     * 获取平台号与子平台号
     *
     * @return
     */
    public String getPlatformInfo() {
        return PoolSdkHelper.getPlatformInfo(this);
    }

    /**
     * 获取移动运营商的数据
     *
     * @return
     */
    public String getProvidersName() {
        return DeviceUtil.getProvidersName(this);
    }

    /**
     * @return 获取屏幕分辨率
     */
    public String getScreenSize() {
        return DeviceUtil.getScreenSize(this);
    }

    /**
     * SDK扩展字段
     *
     * @return
     */
    public String getSdkExtStr() {

        return SDKHelper.getSdkExtStr(mainActivity);
    }

    /**
     * @return 获取游戏认证单号
     */
    public String getSessionId(boolean isLogin) {
        if (isLogin) {
            // With isLogin true, a new id is built from the prefix and the post-incremented
            // counter: prefix P gives P_0 in onCreate and P_1 at the next login. With isLogin
            // false, the last id is returned unchanged.
            appSessionId = String.format(Locale.US, "%s_%d", appSessionPrefix, sessionIdNum++);
            GameLog.logInfo("生成新的sessionId = " + appSessionId);
        }
        return appSessionId;
    }


    /**
     * 获取卡列信息码
     *
     * @return
     */
    public String getSimSerialNumber() {
        return DeviceUtil.getSimSerialNumber(this);
    }

    /*
     * 获取内部存储的总空间
     *
     * @return
     */
    public int getTotalInternalBlockSize() {
        return DeviceUtil.toFileSize(DeviceUtil.getTotalInternalBlockSize());
    }

    public int getTotalSDCardBlockSize() {
        return DeviceUtil.toFileSize(DeviceUtil.sdCardTotal());
    }

    /**
     * @return 获取设备UUID
     */
    public String getUUID() {
        return Installation.reportDeviceId(this);
    }

    /**
     * 获取天气信息
     *
     * @param cityName
     */
    public void getWeather(String cityName) {
        // On success the weather data gets result "1"; on failure a bundle with only result "0" is
        // sent. Both go to HandleWeather.
        WeatherUtils.reportWeather(this, cityName, new WeatherUtils.OnWeatherResult() {
            @Override
            public void success(Bundle data) {
                data.putString("result", "1");
                GameUtil.sendMessageToUnity3D("HandleWeather", data);
            }

            @Override
            public void fail() {
                Bundle bundle = new Bundle();
                bundle.putString("result", "0");
                GameUtil.sendMessageToUnity3D("HandleWeather", bundle);
            }
        });
    }

    public String getXgAccessId() {
        // Falls back to "errorXgAccessId" when the manifest entry is absent.
        String ret = GameUtil.getManifestMeta(this, "XG_V2_ACCESS_ID");
        if (ret == null)
            ret = "errorXgAccessId";
        return ret;
    }


    public String getXingeToken() {

        // Joins the access id and token with two underscores. String.format writes a null token as
        // "null", for example "errorXgAccessId__null" when neither value is set.
        return String.format("%s__%s", getXgAccessId(), xingeToken);
    }

    /**
     * 是否有渠道中心
     *
     * @return
     */
    public boolean hasChannelCenter() {

        return SDKHelper.hasChannelCenter();
    }

    /**
     * 是否有客服中心
     *
     * @return
     */
    public boolean hasCustomerService() {

        return SDKHelper.hasCustomerService();
    }

    /**
     * 是否已获取权限
     *
     * @return
     */
    public boolean hasPermissions() {

        return isPermissions;
    }

    /**
     * Reports init start, then starts SDK init. The callbacks set isSDKInitSuc, notify Unity
     * through HandleSendRequestAfterSDKInit, report completion and replay any deferred login.
     */
    public void initSDK() {
        GameLog.logInfo("myAndroid.initSDK 开始");
        // Skipped once init has succeeded. After a failure (-1) it runs again, which is how login
        // retries init.
        if (isSDKInitSuc != 1) {

            // 初始化运行大数据
            DataRecordDrainModel.reportSdkInitStart(mainActivity);

            SDKHelper.init(this, new SDKInitCallback() {
                @Override
                public void onInitSuccess(boolean result) {
                    GameLog.logInfo("myAndroid.initSDK onInitSuccess realSuccess=" + result);
                    // Ignores repeated success callbacks, so Unity gets one
                    // HandleSendRequestAfterSDKInit per successful init: status "1" for real
                    // success, "2" when the callback reports false.
                    if (isSDKInitSuc != 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", result ? "1" : "2");
                        GameUtil.sendMessageToUnity3D("HandleSendRequestAfterSDKInit", bundle);

                        // Set before replaying login, so login sees 1 and goes straight to the SDK
                        // login instead of back into initSDK.
                        isSDKInitSuc = 1;
                        if (isCallLogin) {
                            login(loginCustomParam);
                        }

                        DataRecordDrainModel.reportSdkInitCompleted(MainGameActivity.mainActivity, 1);
                    }
                }

                @Override
                public void onInitFailed(String message) {
                    // Failure sets -1, shows the SDK message and sends status "0"; a later login
                    // call will run initSDK again.
                    DataRecordDrainModel.reportSdkInitCompleted(MainGameActivity.mainActivity, 2);
                    isSDKInitSuc = -1;

                    GameTips.show(message);
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "0");
                    GameUtil.sendMessageToUnity3D("HandleSendRequestAfterSDKInit", bundle);
                }
            });
        }

    }

    // 信鸽初始化
    public void initXinge(final boolean isFirstStartup) {
    }

    /**
     * SD卡是否存在
     *
     * @return
     */
    public int isExistSDCard() {
        // Reported as 1 or 0 rather than a boolean.
        return DeviceUtil.isSdcardExist() ? 1 : 0;
    }

    /**
     * 网络连通检测
     *
     * @return
     */
    public boolean isNetworkConnected(boolean bShowDialog) {
        // Returns the current state at once; the dialog is queued on the UI thread and does not
        // delay the return. Both buttons finish the activity and end the process, one after
        // opening network settings, and the dialog cannot be dismissed otherwise.
        boolean ret = DeviceUtil.isNetworkConnected(this);
        if (!ret && bShowDialog) {
            runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(GameUtil.getText("ol_tishi"));
                    builder.setMessage(GameUtil.getText("sb_nonetwork"));
                    builder.setPositiveButton(GameUtil.getText("sb_gotosettings"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DeviceUtil.gotoDeviceNetworkSetting(mainActivity);
                            finish();
                            System.exit(0);
                        }
                    });
                    builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);

                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            });
        }
        return ret;
    }

    // 登录
    public void login(final String loginCustomParam) {
        this.loginCustomParam = loginCustomParam;
        // Set on every path before the state is read, including when the SDK is still starting.
        // This is how onInitSuccess knows to replay the login, even if init ends right now.
        isCallLogin = true;
        // State 1 starts the SDK login now. State -1 restarts init, whose success replays this
        // login through isCallLogin. State 0 does nothing here, and onInitSuccess replays the
        // login when init finishes.
        if (isSDKInitSuc == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls within one second of the last started login are dropped;
                    // allowCallLogin clears the guard after 1000 ms on lightHandler.
                    if (!isShowSdkLoginView) {
                        isShowSdkLoginView = true;
                        lightHandler.postDelayed(allowCallLogin, 1000);
                        SDKHelper.login(mainActivity, MainGameActivity.this.loginCustomParam, new SDKLoginCallback() {
                            @Override
                            public void onLoginResult(Bundle bundle) {
                                // Only result "true" marks the user as logged in, which enables
                                // the dim and frame-rate timers; Unity receives the bundle either
                                // way.
                                if (bundle.getString("result").equals("true")) {
                                    isLoginSuc = true;
                                }
                                GameUtil.sendMessageToUnity3D("HandleSdkLogin", bundle);

                            }

                            @Override
                            public void onShowView(String name) {

                                // Builds a new bundle with the view name and sends it to the same
                                // HandleSdkLogin handler used for the login result.
                                Bundle bundle = new Bundle();

                                bundle.putString("viewName", name);

                                String msg = bundle.getString("msg");

                                // 提示时黄色漂浮框样式
                                if (msg != null && msg.length() > 0) {
                                    GameTips.show(msg);
                                }

                                GameUtil.sendMessageToUnity3D("HandleSdkLogin", bundle);
                            }
                        });
                    }
                }
            });
        } else if (isSDKInitSuc == -1) {
            initSDK();
        }
    }

    //允许登录
    Runnable allowCallLogin = new Runnable() {
        // Runs 1000 ms after a login starts and reopens login to new calls.
        public void run() {
            isShowSdkLoginView = false;
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameLog.logInfo("resultCode:" + resultCode + "requestCode___+" + requestCode);

        // Request code 10001 with RESULT_OK resumes installing the downloaded apk. Every result is
        // then passed on to the SDK.
        if (resultCode == Activity.RESULT_OK && 10001 == requestCode) {
            // Request code 10001 is expected only after updateApk has created
            // currentDownLoadThread.
            currentDownLoadThread.startInstallApk();
        }

        SDKHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKHelper.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so checkSDK and every other user of the static field see
        // this instance.
        mainActivity = this;
        super.onCreate(savedInstanceState);

        // Runs before the splash and session setup; the permission answer arrives later through
        // onRequestPermissionsResult.
        initRequestPermissions();

        onShowSplash();

        // 屏幕常亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 创建睡眠句柄
        lightHandler = new Handler(Looper.getMainLooper());
        // Captured once here as the brightness that startSleepTask restores.
        maxLight = GetLightness();

        // The prefix joins the local UUID with the current time in milliseconds, so restarts
        // produce distinct session ids even though the counter is static.
        appSessionPrefix = String.format(Locale.US, "%s_%d", getLocalUUID(), System.currentTimeMillis());//游戏认证前缀
        //生成新的认证单号
        getSessionId(true);


        // When offline, the no-network dialog is queued and these setup and report steps are
        // skipped; the engine-init report below runs either way.
        if (isNetworkConnected(true)) {
            SharedPrefsUtil.readGameVersionInfo(this);
            PoolSdkConfig.readPoolSdkConfigData(this);
            DataRecordDrainModel.init(this);
            DataRecordDrainModel.reportOpenApp(mainActivity);

        }


        // 上报引擎初始化
        DataRecordDrainModel.reportEngineInit(MainGameActivity.mainActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes buffered big data reports before the rest of the teardown.
        DataRecordDrainModel.sendBigdataRequestBuff(mainActivity, null);
        onHideSplash();
        // Cancels a still-pending permission poll so its tick cannot start the SDK after
        // destruction.
        if (permissionsCountDownTimer != null) {
            permissionsCountDownTimer.cancel();
            permissionsCountDownTimer = null;
        }
        unregisterBatteryReceiver();

        SDKHelper.onDestroy(this);
        stopSensor();
        releaseVolumeCapture();

        GameUtil.stopRecord();
    }

    public void onHideSplash() {
        if (bgView != null) {
            // Work is posted to the UI thread. The null check happens before posting, and the
            // fields are cleared inside the posted task.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (bgCountDownTimer != null) {
                        bgCountDownTimer.cancel();
                        bgCountDownTimer = null;
                    }
                    mUnityPlayer.removeView(bgView);
                    bgView = null;
                    mUnityPlayer.removeView(bgTextView);
                    bgTextView = null;
                    // Reset so a later onShowSplash starts again from the first tip.
                    bgnCount = 0;

                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKHelper.onNewIntent(this, intent);
        // Repeats the wake path from initAlarmClock for an alarm that arrives while the activity
        // already exists. The new id replaces any id not yet read.
        alarmRequestCode = AlarmMgr.getIdForIntent(intent);

        if (alarmRequestCode >= 0) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakelockTag");
            wakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            wakeLock.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SDKHelper.onPause(this);
        // Cancels the pending dim and guide tasks so they do not fire while paused.
        stopSleepTask();
        //标记不在前台
        isForeground = false;
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to both the SDK and PermisstionUtil, whose callbacks drive
        // initRequestPermissions, bCameraPower and getLocalPostion.
        SDKHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        PermisstionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SDKHelper.onRestart(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKHelper.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        SDKHelper.onResume(this);

        // Restarts the dim timers after login, then restores the frame rate if low frame rate mode
        // was on.
        startSleepTask();
        //判断当前帧率 是否需要恢复
        regainGameDefaultFPS();

        isForeground = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKHelper.onSaveInstanceState(outState);
    }

    /**
     * Builds the full-screen splash image with an immersive, no-bars system UI, adds a tip text
     * near the bottom and starts the text timer. Skipped when the splash is already shown.
     */
    public void onShowSplash() {

        if (bgView == null) {
            try {
                Resources res = UnityPlayer.currentActivity.getResources();
                bgView = new ImageView(UnityPlayer.currentActivity);
                // getIdentifier returns 0 when no "splash" drawable exists, and
                // setBackgroundResource(0) leaves the view without a background.
                int bgId = res.getIdentifier("splash", "drawable", UnityPlayer.currentActivity.getPackageName());
                bgView.setBackgroundResource(bgId);
                bgView.setScaleType(ImageView.ScaleType.CENTER);
                bgView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                DisplayMetrics dm = new DisplayMetrics();
                // Real metrics include the system bar areas, so the image covers the whole
                // physical screen.
                getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                int w = dm.widthPixels;
                int h = dm.heightPixels;
                mUnityPlayer.addView(bgView, w, h);

                bgTextView = new TextView(UnityPlayer.currentActivity);
                bgTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                // Bottom padding scales with screen height: 415 px on a 1920 px screen, and 505 px
                // on a 2340 px screen (2340*415/1920 = 505.78, truncated).
                bgTextView.setPadding(0, 0, 0, h * 415 / 1920);
                mUnityPlayer.addView(bgTextView);
                bgTextView.setText(GameUtil.getText("game_tips1")); // 默认文本内容

                if (bgTextView != null && bgCountDownTimer == null) { // 每隔 0.5秒 按规则切换文本
                    bgCountDownTimer = new CountDownTimer(1 * 60 * 1000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            bgnCount = bgnCount + 1;
                            // Ticks 1 to 12, the first 6 seconds, step through game_tips1 to
                            // game_tips12. After that, game_tipsval is followed by 1 to 3 dots:
                            // tick 13 gives 2 dots, 14 gives 3 and 15 gives 1.
                            if (bgnCount <= 12) {
                                bgTextView.setText(GameUtil.getText("game_tips" + bgnCount));
                            } else {
                                int dotNum = (bgnCount % 3) + 1;
                                StringBuffer sb = new StringBuffer(64);
                                sb.append(GameUtil.getText("game_tipsval"));
                                for (int index = 0; index < dotNum; index++) {
                                    sb.append('.');
                                }
                                bgTextView.setText(sb.toString());
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    bgCountDownTimer.start();
                }

            } catch (Exception e) {
                // On any exception the splash counts as not shown, so a later call tries again.
                bgView = null;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SDKHelper.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SDKHelper.onStop(this);

        //退到后台时
        isForeground = false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        SDKHelper.onWindowAttributesChanged(params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKHelper.onWindowFocusChanged(hasFocus);
    }

    /**
     * 渠道中心
     */
    public void openChannelCenter() {
        // The SDK call is made on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                SDKHelper.openChannelCenter(mainActivity);
            }
        });
    }

    /**
     * 客服中心
     *
     * @param userParam
     */
    public void openCustomerService(String userParam) {
        // Unlike openChannelCenter, this runs on the caller's thread.
        SDKHelper.openCustomerService(userParam);
    }

    public void openWebView(String params, int left, int top, int right, int bottom) {
        // The four ints are passed straight through as the web view's left, top, right and bottom.
        WebViewPlugin.openWebView(params, left, top, right, bottom);
    }


    public void pay(final String payContent) {
        runOnUiThread(new Runnable() {
            public void run() {

                // Parses the payment JSON into a Bundle and starts payment on the UI thread.
                Bundle payParam = GameUtil.parseJsonString2Bundle(payContent);

                SDKHelper.pay(mainActivity, payParam);
            }
        });
    }

    public void registerBatteryReceiver() {
        // Unregisters first so repeated calls keep one registered receiver. ACTION_BATTERY_CHANGED
        // is a sticky broadcast, so the receiver gets the current battery state as soon as it is
        // registered.
        unregisterBatteryReceiver();
        myBatteryReceiver = new BatteryReceiver();
        registerReceiver(myBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }


    /**
     * 上报设备信息大数据
     */
    public void reportBigdataPoint(final String jsonData) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sends the game's JSON text unchanged, on the UI thread.
                DataRecordDrainModel.reportBigdataPoint(mainActivity, jsonData);
            }
        });

    }


    /**
     * 上报统计打点数据
     */
    public void reportTrackEventPoint(final String jsonData) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while TrackEvent has not been created in StartInitSDK.
                if (trackEvent != null)
                    trackEvent.reportTrackEventPoint(mainActivity, jsonData);
            }
        });

    }

    public void setAlarm(int hour, int minute, int second, int minDay, int maxDay, int requestCode) {
        if (alarmMgr == null) {
            alarmMgr = new AlarmMgr();
            alarmMgr.initAlarm(this);
        }
        // Cancelling first means the same request code replaces an existing alarm instead of
        // adding a second one.
        alarmMgr.cancelAlarm(requestCode);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, minDay);
        // The date is today plus minDay, and the month is shifted by 1 because Calendar months
        // start at 0. On the last day of January with minDay 1, this passes month 2, day 1.
        alarmMgr.setOtherAlarm(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), hour, minute, requestCode);
    }

    public void setLocalFileInfo(String fileInfo, String fileName) {
        DeviceUtil.setLocalFileInfo(mainActivity, fileInfo, fileName);
    }

    /**
     * false disables capture and then releases both objects; true only enables capture.
     */
    public void setVisualizerAble(boolean able) {
        if (visualizer != null) {
            visualizer.setEnabled(able);
            if (!able) {
                releaseVolumeCapture();
            }
        }
    }

    /**
     * 分享
     *
     * @param shareType
     * @param shareAppId
     * @param shareTitle
     * @param imagePath
     * @param shareUrl
     */
    public void share(final int shareType, final String shareAppId, final String shareTitle, final String imagePath, final String shareUrl) {
        // The SDK share runs on a new background thread, not on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                SDKHelper.share(mainActivity, shareType, shareAppId, shareTitle, imagePath, shareUrl);
            }
        }).start();
    }

    public void showAndroidSpaceTips(final String strId, final String fileSize) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(GameUtil.getText("ol_tishi"));
                // The text for strId is used as a format string with fileSize as its argument;
                // extractFile passes an empty string.
                builder.setMessage(String.format(GameUtil.getText(strId), fileSize));
                builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's only button ends the app, and setCancelable(false) leaves
                        // no other way out.
                        finish();
                        System.exit(0);
                    }
                });

                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    public void showAndroidTips(final String title, final String strValue) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                // An empty title falls back to the default tip title; the buttons report result
                // "1" or "0" to HandleClickDeviceTips.
                builder.setTitle(title.length() > 0 ? title : GameUtil.getText("ol_tishi"));
                builder.setMessage(strValue);
                builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putString("result", "1");
                        GameUtil.sendMessageToUnity3D("HandleClickDeviceTips", bundle);
                    }
                });
                builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putString("result", "0");
                        GameUtil.sendMessageToUnity3D("HandleClickDeviceTips", bundle);

                    }
                });

                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    public void showExitDialog() {

        runOnUiThread(new Runnable() {
            public void run() {
                // The SDK chooses the path: onExitApplication tells Unity at once, while
                // onShowGameExitTips asks for a confirm dialog whose OK calls SDKHelper.exitGame
                // and then sends the same HandleExitApp message.
                SDKHelper.showExitDialog(mainActivity, new SDKExitCallback() {
                    @Override
                    public void onExitApplication() {
                        GameUtil.sendMessageToUnity3D("HandleExitApp", null);
                    }

                    @Override
                    public void onShowGameExitTips() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle(GameUtil.getText("ol_tishi"));
                        builder.setMessage(GameUtil.getText("ol_exitgame"));
                        builder.setPositiveButton(GameUtil.getText("ol_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SDKHelper.exitGame();
                                GameUtil.sendMessageToUnity3D("HandleExitApp", null);
                            }
                        });
                        builder.setNegativeButton(GameUtil.getText("ol_cancel"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                });
            }
        });
    }


    public void startRecording() {
        // Binds the record service before starting; finishRecording stops the recording and checks
        // its output file.
        GameUtil.BindRecordService(this);
        GameUtil.startRecord();
    }

    public void startWaiting() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 先关闭已显示的加载框
                stopWaiting();
                // stopWaiting was called from the UI thread, where runOnUiThread runs immediately,
                // so any old dialog is dismissed before this new one replaces the static
                // reference.
                mAutoLoginWaitingDlg = CustomProgressDialog.createLoadingDialog(MainGameActivity.mainActivity, "使劲加载中...");
                mAutoLoginWaitingDlg.show();
            }
        });
    }

    public void stopWaiting() {

        runOnUiThread(new Runnable() {
            public void run() {

                // Only a showing dialog is dismissed; the static reference is kept.
                if (mAutoLoginWaitingDlg != null) {
                    if (mAutoLoginWaitingDlg.isShowing()) {
                        mAutoLoginWaitingDlg.dismiss();
                        return;
                    }
                }
            }
        });
    }

    public void submitRoleData(final String roleContent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parses the role JSON into a Bundle and submits it on the UI thread.
                Bundle roleDataBun = GameUtil.parseJsonString2Bundle(roleContent);
                SDKHelper.submitRoleData(mainActivity, roleDataBun);
            }
        });
    }

    public void switchAccount() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the SDK logs out for a switch, Unity gets HandleSdkSwitchAccount with the
                // switch type the SDK reports.
                SDKHelper.switchAccount(mainActivity, new SDKAccountCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("switchType", SDKHelper.getSwitchAccountType());
                        GameUtil.sendMessageToUnity3D("HandleSdkSwitchAccount", bundle);
                    }
                });
            }
        });
    }

    public void unregisterBatteryReceiver() {
        // The null check and reset make repeated calls, including the one from onDestroy, do
        // nothing once unregistered.
        if (myBatteryReceiver != null) {
            unregisterReceiver(myBatteryReceiver);
            myBatteryReceiver = null;
        }
    }

    public void updateApk(final String apkUrl, final boolean isGooglePlay) {

        GameLog.logInfo("Step.3 整包更新 -- 安卓开始下载 apkUrl=" + apkUrl);
        GameLog.logInfo("Step.3 整包更新 -- 安卓开始下载 isGooglePlay=" + isGooglePlay);

        runOnUiThread(new Runnable() {
            public void run() {
                // The store branch opens the store app's page for this package and falls back to
                // the web page when no app handles the market scheme.
                if (isGooglePlay) {
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    // The non-store branch downloads to "morning.apk"; the install step is started
                    // later from onActivityResult for request code 10001.
                    currentDownLoadThread = new DownLoadThread(mainActivity, apkUrl, "morning.apk");
                    currentDownLoadThread.start();
                }
            }
        });
    }

    /**
     * 通知相册扫描
     *
     * @param imagePath
     */
    public void updateCameraShow(final String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(imagePath);
                    // Broadcasts a media scan request for the file's URI on a background thread;
                    // any exception is only printed.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
                    mainActivity.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
}
