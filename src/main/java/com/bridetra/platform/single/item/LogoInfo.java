/*
 * Holds one logo's id, URL, type, display time, status and optional download data. Every field is
 * readable except the download data, which has only a setter. It extends BaseResponse and is
 * Serializable, so the whole object, nested LogoDownloadData included, can be written out and read
 * back.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

/**
 * The start-up logo the server hands out (tag 301, or with the recommend reply), kept on disk
 * between runs.
 */
public class LogoInfo extends BaseResponse implements Serializable {
    private String id;
    private String url;
    private int type;
    private String time;
    private int status;
    private LogoDownloadData logoDownloadData;

    public LogoInfo() {
    }

    /**
     * Sets only id and url; type and status stay 0, and time and the download data stay null.
     */
    public LogoInfo(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Seconds the logo stays, as the server sent it. */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLogoDownloadData(LogoDownloadData logoDownloadData) {
        this.logoDownloadData = logoDownloadData;
    }
}
