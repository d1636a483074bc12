// Stand-in for the security SDK's recorder: records the camera's video into an MP4 file in the
// given folder through the platform's MediaRecorder.
package com.baidu.sofire.utility.record;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class MediaRecordManager {
    private static MediaRecordManager sInstance;
    private MediaRecorder mRecorder;
    private Camera mCamera;
    private String mPath;

    public static synchronized MediaRecordManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRecordManager();
        }
        return sInstance;
    }

    /** @return 1 when the recording runs, -1 when it could not start */
    public synchronized int startRecord(Camera camera, String dir, int cameraId, final IRecCallback callback) {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return -1;
        }
        mPath = new File(folder, System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mCamera = camera;
        mRecorder = new MediaRecorder();
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            camera.unlock();
            mRecorder.setCamera(camera);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setOrientationHint(info.orientation);
            mRecorder.setOutputFile(mPath);
            mRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    callback.onError(-what);
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            return 1;
        } catch (Exception e) {
            Log.w("sofire", e);
            cancelRecorder();
            return -1;
        }
    }

    /** @return the recorded file, or null when nothing was recorded */
    public synchronized String stopRecord() {
        if (mRecorder == null) {
            return null;
        }
        String path = mPath;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.w("sofire", e);
            new File(path).delete();
            path = null;
        }
        finish();
        return path;
    }

    public synchronized void cancelRecorder() {
        if (mRecorder == null) {
            return;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.w("sofire", e);
        }
        finish();
        new File(mPath).delete();
    }

    private void finish() {
        mRecorder.release();
        mRecorder = null;
        try {
            mCamera.lock();
        } catch (RuntimeException e) {
            Log.w("sofire", e);
        }
    }
}
