/*
 * Carries a pay page reply: a web url, an order id, a referer and an html string, each set and
 * read unchanged.
 */
package com.bridetra.platform.single.net.response;

import java.io.Serializable;

public class WeixinH5prePayInfoResult extends BaseResponse implements Serializable {

    private String webUrl;
    
    private String orderId;

    private String referer;

    private String html;


    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints only webUrl and orderId, with no separator between them. For example, webUrl a
        // and orderId 9 give WeixinH5prePayInfoResult{webUrl='a'orderId='9'}. referer, html and
        // the inherited fields are left out.
        builder.append("WeixinH5prePayInfoResult{").append("webUrl=").append("'").append(webUrl).append("'")
        		.append("orderId=").append("'").append(orderId).append("'").append('}');
        return builder.toString();
    }
    
}
