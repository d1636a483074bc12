/*
 * Each construction stores its licence id in a static field. getLicenseId therefore returns the id
 * of the most recently constructed manager across the process, or null before any has been
 * constructed.
 */
package com.baidu.sofire.facesrc;

/**
 * Controller of the face-liveness sessions: holds the licence id that their requests carry and is
 * told when a session has ended.
 */
public class FaceLivenessProcessManager {
    private static String sLicenseId;

    public FaceLivenessProcessManager(String licenseId) {
        sLicenseId = licenseId;
    }

    public static String getLicenseId() {
        return sLicenseId;
    }

    /**
     * The session has reported its end and let go of its camera; nothing more is held for it.
     */
    public void processEnd(VideoRecordTextureProcess process) {
    }
}
