/*
 * Finds the DKOrderPayChannelData constant whose channel string equals the given name, by a linear
 * scan of values().
 */
package com.bridetra.platform.single.util;

import com.bridetra.platform.single.item.DKOrderPayChannelData;

/**
 * Maps the pay center's channel names to the pay channels told to the game.
 */
public class PayChannelUtil {
    /** The channel for a name such as "alipay", or null for one the game is not told of. */
    public static DKOrderPayChannelData getPayChannel(String channel) {
        for (DKOrderPayChannelData d : DKOrderPayChannelData.values()) {
            // The match is exact and case-sensitive, and the first constant that matches wins.
            if (d.getChannel().equals(channel)) {
                return d;
            }
        }
        return null;
    }
}
