/*
 * A game-box payload carrying text to speak and whether to listen afterwards. listenAfterSpeak is
 * false unless set, and toString prints both fields for logging.
 */
package com.baidu.duer.botsdk.util.messageutil.appmessagepayload;

import com.baidu.duer.botsdk.util.messageutil.botmessagepayload.BaseGameBoxPayload;

public class SpeakTextGBPayload extends BaseGameBoxPayload {
    public String text;
    public boolean listenAfterSpeak;

    @Override
    public String toString() {
        return "SpeakTextGBPayload{" +
                "text='" + text + '\'' +
                ", listenAfterSpeak=" + listenAfterSpeak +
                '}';
    }
}
