// Stand-in for the security SDK's camera helper: lets go of a camera.
package com.baidu.sofire.utility.camera;

import android.hardware.Camera;
import android.util.Log;

public class CameraUtils {
    public static void releaseCamera(Camera camera) {
        try {
            camera.release();
        } catch (RuntimeException e) {
            Log.w("sofire", e);
        }
    }
}
