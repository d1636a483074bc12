/*
 * A game-box payload for verification: a bot id, two random-string and signature pairs, and an APK
 * signature MD5, all held as strings. toString lists every field for logging.
 */
package com.baidu.duer.botsdk.util.messageutil.appmessagepayload;

import com.baidu.duer.botsdk.util.messageutil.botmessagepayload.BaseGameBoxPayload;

public class VerifyGBPayload extends BaseGameBoxPayload {

    public String botId;
    public String random1;
    public String signature1;

    public String random2;
    public String signature2;

    public String apkSignMD5;


    @Override
    public String toString() {
        return "VerifyGBPayload{" +
                "botId='" + botId + '\'' +
                ", random1='" + random1 + '\'' +
                ", signature1='" + signature1 + '\'' +
                ", random2='" + random2 + '\'' +
                ", signature2='" + signature2 + '\'' +
                ", apkSignMD5='" + apkSignMD5 + '\'' +
                '}';
    }
}
