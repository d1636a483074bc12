/*
 * Turns the device's reported brand into a numeric code: detectVendor matches Build.BRAND
 * case-insensitively against two names, and toCode maps the resulting Vendor to 0 for Huawei, 1
 * for Samsung, otherwise -1.
 */
package com.cmic.sso.sdk.brand;

import android.os.Build;

public class BrandCodes {
    public enum Vendor {
        UNKNOWN,
        SAMSUNG,
        HUAWEI
    }

    static int brandCode() {
        return toCode(detectVendor());
    }

    private static Vendor detectVendor() {
        String brand = Build.BRAND;

        // Case is ignored, so "SAMSUNG" or "huawei" also match.
        if (brand.equalsIgnoreCase("samsung")) return Vendor.SAMSUNG;
        else if (brand.equalsIgnoreCase("Huawei")) return Vendor.HUAWEI;

        return Vendor.UNKNOWN;
    }

    private static int toCode(Vendor vendor) {
        switch (vendor) {
            case HUAWEI:
                return 0;
            case SAMSUNG:
                return 1;
            default:
                // Reached for UNKNOWN.
                return -1;
        }
    }
}
