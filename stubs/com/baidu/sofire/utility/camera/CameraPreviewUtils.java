// Stand-in for the security SDK's camera helper: of the sizes the camera can both preview and
// record, the one whose area is closest to the wanted size.
package com.baidu.sofire.utility.camera;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

public class CameraPreviewUtils {
    public static Point getBestVideoForSameSize(Camera.Parameters params, int width, int height) {
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        Camera.Size best = params.getPreviewSize();
        long bestGap = Long.MAX_VALUE;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            long gap = Math.abs((long) size.width * size.height - (long) width * height);
            if ((videoSizes == null || videoSizes.contains(size)) && gap < bestGap) {
                best = size;
                bestGap = gap;
            }
        }
        return new Point(best.width, best.height);
    }
}
