/*
 * Mutable bean of six strings, filled either by the six-argument constructor or by the no-argument
 * constructor and setters. Price is kept as text, so no conversion or check happens here.
 */
package com.bridetra.platform.single.item;

/**
 * How one game prop at one price is paid by SMS on one operator: channel, code and number.
 */
public class DKPropsChannelInfo {
    private String propsId;
    private String price;
    private String operator;
    private String channel;
    private String code;
    private String dest;

    /**
     * Leaves all six fields null until the setters run.
     */
    public DKPropsChannelInfo() {
    }

    /**
     * All parameters are strings, so swapping two arguments, such as code and dest, compiles and
     * quietly stores each in the other's field.
     */
    public DKPropsChannelInfo(String propsId, String price, String operator, String channel,
                              String code, String dest) {
        this.propsId = propsId;
        this.price = price;
        this.operator = operator;
        this.channel = channel;
        this.code = code;
        this.dest = dest;
    }

    public String getPropsId() {
        return propsId;
    }

    public void setPropsId(String propsId) {
        this.propsId = propsId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }
}
