/*
 * Holds one SMS billing point as a serializable bean. The four-argument constructor fills amount,
 * code, dest and channel, while limits and subject keep their defaults of 0 and null until their
 * setters are called.
 */
package com.bridetra.platform.single.pojos;

import java.io.Serializable;

/**
 * One SMS billing point of a pay channel: the amount it charges, the code and number the SMS
 * goes to, its limit and subject.
 */
public class SMSAmountsItem implements Serializable {
    private String amount;
    private String code;
    private String dest;
    private String channel;
    private int limits;
    private String subject;

    public SMSAmountsItem() {
    }

    /**
     * Leaves limits at 0 and subject null, so a caller that needs them must follow up with
     * setLimits and setSubject.
     */
    public SMSAmountsItem(String amount, String code, String dest, String channel) {
        this.amount = amount;
        this.code = code;
        this.dest = dest;
        this.channel = channel;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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

    public void setLimits(int limits) {
        this.limits = limits;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
