/*
 * Plain holder that a reply parser fills through seven string setters: app id, partner id, prepay
 * id, nonce, package_ext, sign and timestamp. The fields are private and the class has no getters,
 * so no shown code reads the values back.
 */
package com.bridetra.platform.single.net.response;

/**
 * Prepay reply of the WeChat pay through Citic (tag 170).
 */
public class CiticWeixinprePayInfoResult extends BaseResponse {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String package_ext;
    private String sign;
    private String timestamp;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public void setPackage_ext(String package_ext) {
        this.package_ext = package_ext;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
