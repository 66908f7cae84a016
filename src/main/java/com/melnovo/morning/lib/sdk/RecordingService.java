/*
 * Records microphone audio to a fixed AMR file for as long as the service runs. The first start
 * command builds a MediaRecorder that writes record.amr in the external files directory, or in
 * internal files when that is unavailable. It publishes the file through GameUtil.file before
 * recording begins. Later start commands are ignored while a recorder exists, and destroying the
 * service stops and releases the recorder.
 */
package com.melnovo.morning.lib.sdk;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import com.melnovo.morning.lib.utils.GameUtil;

import java.io.File;
import java.io.IOException;

/**
 * 录音服务：启动时录制麦克风到 record.amr，并把文件赋给 GameUtil.file；销毁时停止录音
 */
public class RecordingService extends Service {

    private static final String TAG = "RecordingService";

    private MediaRecorder mRecorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // mRecorder doubles as the is-recording flag; a repeated start command would otherwise
        // build a second recorder on the same file.
        if (mRecorder == null) {
            startRecording();
        }
        // The system does not restart the service after killing it, so recording never resumes on
        // its own.
        return START_NOT_STICKY;
    }

    private void startRecording() {
        File dir = getExternalFilesDir(null);
        if (dir == null)
            dir = getFilesDir();
        File file = new File(dir, "record.amr");
        // 删除上一次的录音，避免录音失败时读到旧文件
        file.delete();
        // Set before the recorder is prepared, so GameUtil.file names this path even when prepare
        // or start fails and nothing gets written.
        GameUtil.file = file;

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder and output file, all
        // before prepare; any other order throws IllegalStateException, which the RuntimeException
        // branch catches.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e(TAG, "prepare failed: " + e);
            releaseRecorder();
        } catch (RuntimeException e) {
            // IllegalStateException 也在这里
            Log.e(TAG, "start failed: " + e);
            releaseRecorder();
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            // Nulling the field lets onStartCommand start a fresh recording, and it stops
            // onDestroy from calling stop on a released recorder.
            mRecorder = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 录音时间过短时 stop 会抛出异常
                Log.e(TAG, "stop failed: " + e);
            }
            releaseRecorder();
        }
        super.onDestroy();
    }
}
