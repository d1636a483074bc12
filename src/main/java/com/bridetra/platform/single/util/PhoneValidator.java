package com.bridetra.platform.single.util;

/**
 * Checks a mainland mobile number.
 */
public class PhoneValidator {
    /** Anything but 11 digits starting with 1. */
    public static boolean isInvalidPhone(String phone) {
        // matches needs the whole string to fit, so spaces or a +86 prefix make the number
        // invalid.
        return phone == null || !phone.matches("1[0-9]{10}");
    }
}
