package com.baidu.duer.botsdk.util.messageutil.botmessagepayload;

/**
 * Base of the payloads relayed between the game box and the bot master.
 */
public class BaseGameBoxPayload {
}
