/*
 * Carries a heartbeat reply: an interval held as a long, a playableTime flag and a showPath
 * string.
 */
package com.bridetra.platform.single.net.response;

import java.io.Serializable;

public class HeartbeatResult extends BaseResponse implements Serializable {

    /**
     * intervalMs:ms数
     */
    private long intervalMs;
    /**
     * playableTime reads false until set, as a boolean field's default.
     */
    private boolean playableTime;
    private String showPath;

    public String getShowPath() {
        return showPath;
    }

    public void setShowPath(String showPath) {
        this.showPath = showPath;
    }

    public boolean isPlayableTime() {
        return playableTime;
    }

    public void setPlayableTime(boolean playableTime) {
        this.playableTime = playableTime;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public void setIntervalMs(long intervalMs) {
        this.intervalMs = intervalMs;
    }
    
    @Override
    public String toString() {
        // Prints intervalMs and playableTime only, leaving out showPath and the inherited fields.
        // For example, intervalMs 3000 and true give HeartbeatResult{intervalMs=3000,
        // playableTime=true}.
        StringBuilder builder = new StringBuilder();
        builder.append("HeartbeatResult{")
               .append("intervalMs=")
               .append(intervalMs)
               .append(", ")
               .append(" playableTime=")
               .append(playableTime)
               .append("}");
        return builder.toString();
    }
    
}
