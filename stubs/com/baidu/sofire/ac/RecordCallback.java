// Stand-in for the security SDK's face recording API (com.baidu.sofire.ac): what a recording session
// reports to the face UI, on its main thread.
package com.baidu.sofire.ac;

import android.hardware.Camera;

public interface RecordCallback {
    void onBegin();

    void onDeviceCheckResult(int result);

    void onConfigCamera(Camera camera);

    void onPreviewFrame(byte[] data, Camera camera);

    void onBeginRecord();

    void onBeginBuildData();

    /** status 1 with the request to send to the face server, else the error and null */
    void onEnd(int status, RequestInfo requestInfo);
}
