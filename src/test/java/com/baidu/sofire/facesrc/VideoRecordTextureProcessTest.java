/*
 * Drives VideoRecordTextureProcess through prepare, startRecord, stopRecord, cancelRecord and
 * release on Robolectric's camera and media recorder. Every RecordCallback call is recorded as a
 * short string in events, so each test can assert the exact order of calls. Before each test,
 * openSession registers a front camera, puts a TextureView on a plain activity, and turns on the
 * device check with unknownContinue set. The session runs on its own threads, so tests wait by
 * idling the main looper until an expected event appears. Return codes and end statuses are
 * compared with fixed values.
 */
package com.baidu.sofire.facesrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;

import com.baidu.sofire.ac.IVideoRecordProcess;
import com.baidu.sofire.ac.RecordCallback;
import com.baidu.sofire.ac.RequestInfo;
import com.baidu.sofire.utility.SdkFacePrivateConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A face recording session driven as its face UI does, on Robolectric's camera and recorder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoRecordTextureProcessTest.WritingMediaRecorder.class)
public class VideoRecordTextureProcessTest {

    /** Robolectric's recorder writes nothing; this one leaves a small file as a device's would. */
    @Implements(MediaRecorder.class)
    public static class WritingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Calls the shadow's stop first and then writes twelve fixed bytes to the output path, so
         * a file exists there after stop.
         */
        @Implementation
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } catch (IOException e) {
                // stop() declares no checked exception, so a write failure is wrapped and fails
                // the test.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Written by the callback and read by await; the first test compares the full order of its
     * entries.
     */
    private final List<String> events = new ArrayList<>();
    private Camera camera;
    private RequestInfo request;
    private final RecordCallback callback = new RecordCallback() {
        public void onBegin() {
            events.add("begin");
        }

        public void onDeviceCheckResult(int result) {
            events.add("check " + result);
        }

        public void onConfigCamera(Camera c) {
            // The camera is kept so that tests can ask its shadow about previewing and release.
            camera = c;
            events.add("camera");
        }

        public void onPreviewFrame(byte[] data, Camera c) {
            // Only the frame length is recorded; a 12-byte frame fed in below shows up as "frame
            // 12".
            events.add("frame " + data.length);
        }

        public void onBeginRecord() {
            events.add("record");
        }

        public void onBeginBuildData() {
            events.add("build");
        }

        public void onEnd(int status, RequestInfo requestInfo) {
            // request stays null unless onEnd delivers one, and the cancel test expects it to stay
            // null.
            request = requestInfo;
            events.add("end " + status);
        }
    };
    private Activity activity;
    private IVideoRecordProcess process;
    private File recordDir;

    @Before
    public void openSession() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front-facing camera at orientation 270 is registered as camera 0 before the process is
        // built, so there is a camera to open.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextureView preview = new TextureView(activity);
        // The TextureView is the preview target, with a fixed 480 by 640 size.
        activity.setContentView(preview, new ViewGroup.LayoutParams(480, 640));
        SdkFacePrivateConfig config = SdkFacePrivateConfig.getInstance(activity);
        // These flags are set on the shared config instance; the last test turns unknownContinue
        // off again before prepare.
        config.deviceCheck = true;
        config.unknownContinue = true;
        // The recorder's working directory, which every test expects to be empty once its session
        // has ended.
        recordDir = new File(activity.getFilesDir(), "record_tmp_dir");
        // The license string "A-B-C-D" reaches the request as licenseId "A-B", as the first test
        // asserts.
        process = new VideoRecordTextureProcess(new FaceLivenessProcessManager("A-B-C-D"), activity, preview, callback, 5);
    }

    /** Runs the main thread until the event has come, for at most 5 s of the session's threads. */
    private void await(String event) throws InterruptedException {
        // 500 rounds of 10 ms give the session's threads about 5 s; on failure the message lists
        // every event seen so far.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " in " + events, events.contains(event));
    }

    @Test
    public void preparesRecordsStopsAndEndsWithTheRequest() throws Exception {
        process.prepare();
        await("camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // A 12-byte preview frame is fed through the camera shadow before recording starts.
        shadowOf(camera).invokePreviewCallback(new byte[12]);
        assertEquals(1, process.startRecord());
        // 2.1 s of real time pass between startRecord and stopRecord while the session's threads
        // record.
        Thread.sleep(2100);
        assertEquals(1, process.stopRecord());
        await("end 1");

        // The device check has no plug-in to ask, so its result is unknown, and the settings go on.
        assertEquals("[begin, check -3, camera, frame 12, record, build, end 1]", events.toString());
        JSONObject json = new JSONObject(request.json);
        assertEquals("A-B", json.getString("licenseId"));
        assertEquals(activity.getPackageName(), json.getString("pkg"));
        assertFalse(json.getString("data").isEmpty());
        // The request content must be longer than 12 bytes.
        assertTrue(request.content.length > 12);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, recordDir.list().length);
    }

    @Test
    public void cancelAndReleaseEndTheSession() throws Exception {
        process.prepare();
        await("camera");
        assertEquals(1, process.startRecord());
        // Cancel and release both return 1; the session then ends with status -16 and no request.
        assertEquals(1, process.cancelRecord());
        assertEquals(1, process.release());
        await("end -16");

        assertNull(request);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, recordDir.list().length);
        // A second release returns -5 instead of ending the session again.
        assertEquals(-5, process.release());
    }

    @Test
    public void anUnknownDeviceCheckEndsTheSessionWhenTheSettingsSaySo() throws Exception {
        SdkFacePrivateConfig.getInstance(activity).unknownContinue = false;
        process.prepare();
        await("end -3");

        // With unknownContinue off, check result -2 ends the session as -3 before any camera is
        // configured, so camera stays null.
        assertEquals("[begin, check -2, end -3]", events.toString());
        assertNull(camera);
    }

    @Test
    public void aRecorderThatCannotStartEndsTheSession() throws Exception {
        // A plain file is created at the record directory's path before prepare; startRecord then
        // returns -8 and the session ends with -17, with no record event.
        assertTrue(recordDir.createNewFile());
        process.prepare();
        await("camera");

        assertEquals(-8, process.startRecord());
        await("end -17");
        assertFalse(events.contains("record"));
    }
}
