// Stand-in for the security SDK's face session ids: the kind of session, then a random id.
package com.baidu.sofire.utility;

import java.util.UUID;

public class FaceId {
    public static String getFaceAuthId(String type) {
        return type + "-" + UUID.randomUUID();
    }
}
