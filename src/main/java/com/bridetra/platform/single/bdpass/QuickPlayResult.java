/*
 * A BaseResponse subclass holding the user id, token and user name of a quick-play sign-in. The
 * fields are filled only through setters and have no getters here.
 */
package com.bridetra.platform.single.bdpass;

import com.bridetra.platform.single.net.response.BaseResponse;

/**
 * Reply to a quick-play sign-in: the passport account it was given.
 */
public class QuickPlayResult extends BaseResponse {
    private String bduserid;
    private String bdptoken;
    private String username;

    public void setBduserid(String bduserid) {
        this.bduserid = bduserid;
    }

    public void setBdptoken(String bdptoken) {
        this.bdptoken = bdptoken;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
