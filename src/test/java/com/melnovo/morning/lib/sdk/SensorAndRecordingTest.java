/*
 * Drives shake detection and voice recording through GameConsole helpers and checks what the game
 * is told. A shake after SensorStartingLisener must vibrate with the pattern {800, 1000} and send
 * isStartSensor=true. After SensorStopLisener, only isStopSensor=true may follow. Recording runs
 * its services through GameConsole.runServices and must leave an AMR file at GameUtil.file.
 */
package com.melnovo.morning.lib.sdk;

import android.content.Context;
import android.os.Vibrator;

import com.melnovo.morning.GameTestBase;
import com.melnovo.morning.lib.utils.GameUtil;

import host.GameConsole;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SensorAndRecordingTest extends GameTestBase {
    private void shake() throws InterruptedException {
        GameConsole.shake(activity);
        idle();
    }

    @Test
    public void shakeVibratesAndTellsTheGameUntilStopped() throws Exception {
        activity.SensorStartingLisener();
        shake();
        assertEquals("[isStartSensor=true]", messages("GetSensorMessagerForJavac").toString());
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(Arrays.equals(new long[]{800, 1000}, shadowOf(vibrator).getPattern()));

        activity.SensorStopLisener();
        // The second shake comes after waitFor(1500) and must add no new isStartSensor entry.
        waitFor(1500);
        shake();
        assertEquals("[isStartSensor=true, isStopSensor=true]", messages("GetSensorMessagerForJavac").toString());
    }

    @Test
    public void voiceRecordingWritesTheFile() throws Exception {
        activity.startRecording();
        GameConsole.runServices();
        waitFor(400);
        activity.finishRecording();
        GameConsole.runServices();
        assertEquals("[existsFile=true]", messages("GetValueForJavaFunc").toString());
        byte[] amr = Files.readAllBytes(GameUtil.file.toPath());
        assertTrue(new String(amr, StandardCharsets.US_ASCII).startsWith("#!AMR\n"));
        // The file is expected to be exactly the 6-byte "#!AMR\n" header plus 20 bytes of data.
        assertEquals(6 + 20, amr.length);
    }
}
