/*
 * Declares the two domains only; this class stores no choice between them.
 */
package com.baidu.platformsdk;

/**
 * SDK settings; the domain selects the debug header of every request.
 */
public class BDPlatformSetting {
    public enum Domain {
        DOMAIN_ONLINE, DOMAIN_DEBUG
    }
}
