/*
 * A game-box payload naming a DuerOS capacity and its parameters, both as plain strings.
 */
package com.baidu.duer.botsdk.util.messageutil.appmessagepayload;

import com.baidu.duer.botsdk.util.messageutil.botmessagepayload.BaseGameBoxPayload;

public class DuerOSCapacityGBPayload extends BaseGameBoxPayload {
    public String capacityName;
    public String params;
}
