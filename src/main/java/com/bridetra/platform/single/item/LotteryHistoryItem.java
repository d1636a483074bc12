/*
 * Holds one past prize's id, title, text, code, type, status, validity and the way it was handed
 * over, all filled through setters. Only lotteryId, title, type, status and validTime can be read
 * back here; des, code, needVerifyCode and resultAward have setters only.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

/**
 * One past lottery prize in the history list.
 */
public class LotteryHistoryItem implements Serializable {
    private int lotteryId;
    private String title;
    private String des;
    private String code;
    private int type;
    private int status;
    private String validTime;
    private int needVerifyCode;
    /**
     * ResultAward is Serializable as well, which this Serializable class needs for the field to be
     * written with it; the field is null until setResultAward runs.
     */
    private ResultAward resultAward;

    public void setLotteryId(int lotteryId) {
        this.lotteryId = lotteryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    public void setNeedVerifyCode(int needVerifyCode) {
        this.needVerifyCode = needVerifyCode;
    }

    public void setResultAward(ResultAward resultAward) {
        this.resultAward = resultAward;
    }

    public int getLotteryId() {
        return lotteryId;
    }
}
