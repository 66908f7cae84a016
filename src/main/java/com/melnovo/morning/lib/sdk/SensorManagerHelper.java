/*
 * Detects shakes from accelerometer readings and reports each one to an OnShakeListener. After
 * start registers for accelerometer events, onSensorChanged uses at most one sample per 70 ms and
 * compares it with the previous sample to get a speed. A speed of at least 3000 fires onShake, and
 * further shakes are ignored for 1000 ms. stop unregisters the listener and zeroes the sample
 * time, so the next start begins from a fresh baseline.
 */
package com.melnovo.morning.lib.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：加速度计两次采样间的变化速度超过阈值即为一次摇晃
 */
public class SensorManagerHelper implements SensorEventListener {

    // 速度阈值，越大越难触发
    private static final int SPEED_THRESHOLD = 3000;
    // 两次采样的最小间隔(ms)
    private static final int UPDATE_INTERVAL_TIME = 70;
    // 报告一次摇晃后，这段时间(ms)内不再报告
    private static final int SHAKE_QUIET_TIME = 1000;

    private SensorManager sensorManager;
    private OnShakeListener onShakeListener;

    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    // 使开机后的第一次摇晃也能报告
    private long lastShakeTime = -SHAKE_QUIET_TIME;

    public SensorManagerHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        if (sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                // Without a sensor service or an accelerometer nothing is registered, and no shake
                // is ever reported.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        lastUpdateTime = 0;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentUpdateTime = SystemClock.elapsedRealtime();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        // Drops events that arrive within 70 ms of the last sample used. On the first event
        // lastUpdateTime is 0, so the interval is the whole uptime and the check passes.
        if (timeInterval < UPDATE_INTERVAL_TIME)
            return;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // 第一次采样只记录，不比较
        boolean first = lastUpdateTime == 0;
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastUpdateTime = currentUpdateTime;
        lastX = x;
        lastY = y;
        lastZ = z;
        if (first)
            return;
        // Speed is the length of the change vector per millisecond, scaled by 10000. Example: a
        // change of (20, 10, 10) over 70 ms gives sqrt(600) ≈ 24.49, then 24.49 / 70 * 10000 ≈
        // 3499, which reaches the 3000 threshold. A change of (2, 1, 2) gives 3 / 70 * 10000 ≈
        // 429, which does not.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
        // Example: a shake reported at 5000 ms blocks any further report until 6000 ms, even when
        // the speed stays above the threshold.
        if (speed >= SPEED_THRESHOLD && currentUpdateTime - lastShakeTime >= SHAKE_QUIET_TIME) {
            lastShakeTime = currentUpdateTime;
            if (onShakeListener != null)
                onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
