/*
 * Setter-only holder for a single URL string filled by the reply parser.
 */
package com.bridetra.platform.single.net.response;

/**
 * Prepay reply of the WeChat pay through XJ (tag 172): the page to open.
 */
public class XJWeixinprePayInfoResult extends BaseResponse {
    private String webUrl;

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
