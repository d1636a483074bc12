/*
 * Holds a set of pay switches and limits from one reply. For each of mm, mdo, gb and ybk there is
 * an int support value and an int daily maximum. Alongside these are a sequence string, a
 * quick-played int, two pay-show strings and a payorder discount string. Every value is stored and
 * returned as given, with no checks or conversions, and toString gathers all thirteen fields into
 * one line for logs.
 */
package com.bridetra.platform.single.net.response;

public class InitFlagResponse extends BaseResponse {
    /**
     * Int fields read 0 until set, so a support or day-max value of 0 also stands for one that was
     * never set.
     */
    private int mmSupport;
    private int mdoSupport;
    private int gbSupport;
    private int mmDayMax;
    private int mdoDayMax;
    private int gbDayMax;
    /**
     * mSequence is reached through getSequence and setSequence, without the m prefix.
     */
    private String mSequence;
    /**
     * isQuickPlayed is an int, not a boolean, and is reached through getQuickPlayed and
     * setQuickPlayed.
     */
    private int isQuickPlayed;
    private String payShow;
    private String payShowSecond;
    private int ybkSupport;
    private int ybkDayMax;
    /**
     * payorderDiscount is kept as a string; nothing here parses it as a number.
     */
    private String payorderDiscount;

    public String getPayorderDiscount() {
        return payorderDiscount;
    }

    public void setPayorderDiscount(String payorderDiscount) {
        this.payorderDiscount = payorderDiscount;
    }
    /**
     * mmSupport and mmDayMax, like the other support and day-max pairs, are independent fields; no
     * code here ties one to the other.
     */
    public int getMmSupport() {
        return mmSupport;
    }

    public void setMmSupport(int mmSupport) {
        this.mmSupport = mmSupport;
    }

    public int getMdoSupport() {
        return mdoSupport;
    }

    public void setSequence(String mSequence) {
        this.mSequence = mSequence;
    }

    public void setMdoSupport(int mdoSupport) {
        this.mdoSupport = mdoSupport;
    }

    public int getMdoDayMax() {
        return mdoDayMax;
    }

    public void setPayShow(String payShow) {
        this.payShow = payShow;
    }

    public void setMdoDayMax(int mdoDayMax) {
        this.mdoDayMax = mdoDayMax;
    }

    public int getMmDayMax() {
        return mmDayMax;
    }

    public void setPayShowSecond(String payShowSecond) {
        this.payShowSecond = payShowSecond;
    }

    public void setMmDayMax(int mmDayMax) {
        this.mmDayMax = mmDayMax;
    }

    public int getGbSupport() {
        return gbSupport;
    }

    public void setGbSupport(int gbSupport) {
        this.gbSupport = gbSupport;
    }

    public int getGbDayMax() {
        return gbDayMax;
    }

    public void setGbDayMax(int gbDayMax) {
        this.gbDayMax = gbDayMax;
    }

    public String getSequence() {
        return mSequence;
    }

    public void setYbkSupport(int ybkSupport) {
        this.ybkSupport = ybkSupport;
    }

    public void setYbkDayMax(int ybkDayMax) {
        this.ybkDayMax = ybkDayMax;
    }

    public int getYbkSupport() {
        return ybkSupport;
    }

    public void setQuickPlayed(int isQuickPlayed) {
        this.isQuickPlayed = isQuickPlayed;
    }

    public int getYbkDayMax() {
        return ybkDayMax;
    }

    public int getQuickPlayed() {
        return isQuickPlayed;
    }

    public String getPayShow() {
        return payShow;
    }

    public String getPayShowSecond() {
        return payShowSecond;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The label printed is QueryInitCmFlagResult rather than the class name. payShow,
        // payShowSecond and payorderDiscount print under the keys pay_show, pay_show_second and
        // payorder_discount, so log searches must use those texts.
        builder.append("QueryInitCmFlagResult [")
                .append("mmSupport=")
                .append(mmSupport)
                .append(", mdoSupport=")
                .append(mdoSupport)
                .append(", gbSupport=")
                .append(gbSupport)
                .append(", mmDayMax=")
                .append(mmDayMax)
                .append(", mdoDayMax=")
                .append(mdoDayMax)
                .append(", gbDayMax=")
                .append(gbDayMax)
                .append(", mSequence=")
                .append(mSequence)
                .append(", isQuickPlayed=")
                .append(isQuickPlayed)
                .append(", pay_show=")
                .append(payShow)
                .append(", pay_show_second=")
                .append(payShowSecond)
                .append(", ybkSupport=")
                .append(ybkSupport)
                .append(", ybkDayMax=")
                .append(ybkDayMax)
                .append(", payorder_discount=")
                .append(payorderDiscount)
                .append("]");
        return builder.toString();
    }


}
