/*
 * Shared progress counters for one download: contentLen holds the size from the Content-Length
 * header, and completedLen holds the bytes written so far. The background task writes
 * completedLen, and it is volatile so that another thread polling it sees each update. Both
 * counters start at 0 and are never reset by the task.
 */
package com.baidu.platformsdk.account.download;

public class DownloadInfo {

    private long contentLen = 0;
    private volatile long completedLen = 0;

    public long getCompletedLen() {
        return completedLen;
    }

    public void setCompletedLen(long completedLen) {
        this.completedLen = completedLen;
    }

    public long getContentLen() {
        return contentLen;
    }

    public void setContentLen(long contentLen) {
        this.contentLen = contentLen;
    }

}
