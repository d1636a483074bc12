// Stand-in for the security SDK's MD5 helper: lower-case hex.
package com.baidu.sofire.utility;

import java.security.MessageDigest;

public class MD5Util {
    public static String getMD5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
