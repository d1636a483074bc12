// Stand-in for the security SDK's video splitter, which takes the check info the face server
// verifies out of the MP4. Here the check info is the SHA-256 of the whole file, and the content is
// the file.
package com.baidu.sofire.utility.record;

import java.security.MessageDigest;

public class MP4Transform {
    /** @return {check info, content} */
    public static byte[][] transform(byte[] mp4) throws Exception {
        return new byte[][]{MessageDigest.getInstance("SHA-256").digest(mp4), mp4};
    }
}
