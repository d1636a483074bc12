// Stand-in for the security SDK's face server request builder: the real one seals the request for
// the face server, which is not here. This one seals the video with the stand-in cipher and puts it
// beside the JSON in the request.
package com.baidu.sofire.utility;

import android.content.Context;

import com.baidu.sofire.ac.RequestInfo;

public class EncryptConnFaceServerUtil {
    public static RequestInfo buildRequestInfo(Context context, String json, byte[] content, String dir)
            throws Exception {
        return new RequestInfo(json, WbEncryptUtil.wbEncrypt(context, content));
    }
}
