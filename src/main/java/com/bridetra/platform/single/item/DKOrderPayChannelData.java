/*
 * Maps each pay channel constant to a fixed number and a channel string; valueOf(int) looks up a
 * constant by its number.
 */
package com.bridetra.platform.single.item;

/**
 * The pay channels, each with the number the game and the server use for it and the channel
 * name the pay center uses.
 */
public enum DKOrderPayChannelData {
    DK_ORDER_CHANNEL_ALIPAY(1, "alipay"),
    DK_ORDER_CHANNEL_TENCENTMM(2, "tencentmm"),
    DK_ORDER_CHANNEL_QUICKPAY(3, "quickpay"),
    DK_ORDER_CHANNEL_GAMECARD(4, "gamecard"),
    DK_ORDER_CHANNEL_YEEPAY(5, "yeepay"),
    DK_ORDER_CHANNEL_WEIXIN_H5(6, "weixinh5"),
    DK_ORDER_CHANNEL_CM_GB(7, "cmgb"),
    DK_ORDER_CHANNEL_CMMM_CP(8, "cmmm");

    private final int code;
    private final String channel;

    DKOrderPayChannelData(int code, String channel) {
        this.code = code;
        this.channel = channel;
    }

    public int getCode() {
        return code;
    }

    public String getChannel() {
        return channel;
    }

    /** The channel with that number, or null. */
    public static DKOrderPayChannelData valueOf(int code) {
        for (DKOrderPayChannelData d : values()) {
            if (d.code == code) {
                return d;
            }
        }
        return null;
    }
}
