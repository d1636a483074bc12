package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * One prize of a lottery draw.
 */
public class AwardItem implements Serializable {
    private int type;
    private String des;
    private String code;
    private int needVerifycode;

    public void setType(int type) {
        this.type = type;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNeedVerifycode(int needVerifycode) {
        this.needVerifycode = needVerifycode;
    }

    public int getType() {
        return type;
    }

    public String getDes() {
        return des;
    }

    public String getCode() {
        return code;
    }
}
