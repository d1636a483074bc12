// Stand-in for the security SDK's face settings, which its server sends in the real SDK. Here they
// keep their defaults (device check on, go on after an unknown check result, keep one sensor sample,
// don't stop when the plug-in is missing) unless the host changes the fields.
package com.baidu.sofire.utility;

import android.content.Context;

public class SdkFacePrivateConfig {
    private static SdkFacePrivateConfig sInstance;
    public boolean blockWhenNoPlugin = false;
    public boolean deviceCheck = true;
    public boolean unknownContinue = true;
    public boolean singleSensor = true;

    public static synchronized SdkFacePrivateConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SdkFacePrivateConfig();
        }
        return sInstance;
    }

    public boolean getBlockWhenNoPlugin() {
        return blockWhenNoPlugin;
    }

    public boolean getDeviceCheckFlag() {
        return deviceCheck;
    }

    public boolean getUnknownContinueFlag() {
        return unknownContinue;
    }

    public boolean getSingleSensorFlag() {
        return singleSensor;
    }
}
