/*
 * Holds the SdkMode enum that init takes; SDK_PAY is its only value.
 */
package com.bridetra.platform.single;

/**
 * Settings the game passes to {@link DKPlatform#init}.
 */
public class DKPlatformSettings {

    /** What the SDK is set up for; only SDK_PAY runs the pay-side init. */
    public enum SdkMode {
        SDK_PAY
    }
}
