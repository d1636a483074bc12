/*
 * Reads the file in 8 KB chunks into an MD5 digest and turns the 16-byte result into 32 lower-case
 * hex characters. Any failure, such as a missing file or an unreadable path, comes back as null
 * rather than as an exception.
 */
package com.bridetra.platform.single.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File checks of the download side.
 */
public class FileUtil {
    /** The MD5 of the file's bytes in lower-case hex, or null when it cannot be read. */
    public static String getFileMd5(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            in.close();
            StringBuilder b = new StringBuilder();
            for (byte x : md.digest()) {
                // The mask gives a value from 0 to 255, so every byte becomes exactly two hex
                // digits; for example, -1 becomes ff.
                b.append(String.format("%02x", x & 0xff));
            }
            return b.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
