/*
 * Stand-in for the device's microphone behind android.media.MediaRecorder: while recording it
 * writes an AMR file of silent frames (the AMR header, then one NO_DATA frame per 20 ms of the
 * main looper's clock) to the output file, as a quiet room would give.
 */
package host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(MediaRecorder.class)
public class StandInMicrophone extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
        write("#!AMR\n".getBytes(StandardCharsets.US_ASCII), false);
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        byte[] silence = new byte[(int) ((SystemClock.elapsedRealtime() - startedAt) / 20)];
        Arrays.fill(silence, (byte) 0x7C);
        write(silence, true);
    }

    private void write(byte[] data, boolean append) {
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), append)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
