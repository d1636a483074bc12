/*
 * A mutable bean with plain accessors and no validation: strings that are never set stay null, and
 * button types that are never set stay 0. Each of the two buttons has a message, a type and an
 * address, stored as given.
 */
package com.baidu.platformsdk.protocol;

import java.io.Serializable;

/**
 * The dialog a reply asks for (ErrorCode -5000): its text and up to two buttons.
 */
public class ErrorDialogBean implements Serializable {
    /**
     * The dialog's body text.
     */
    private String content;
    private String btnOneMsg;
    private int btnOneType;
    /**
     * Stored as received, with no check of its format.
     */
    private String btnOneUrl;
    /**
     * The second button's fields mirror the first; a reply with one button leaves them null and 0.
     */
    private String btnTwoMsg;
    private int btnTwoType;
    private String btnTwoUrl;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBtnOneMsg() {
        return btnOneMsg;
    }

    public void setBtnOneMsg(String btnOneMsg) {
        this.btnOneMsg = btnOneMsg;
    }

    public void setBtnOneType(int btnOneType) {
        this.btnOneType = btnOneType;
    }

    public String getBtnOneUrl() {
        return btnOneUrl;
    }

    public void setBtnOneUrl(String btnOneUrl) {
        this.btnOneUrl = btnOneUrl;
    }

    public String getBtnTwoMsg() {
        return btnTwoMsg;
    }

    public void setBtnTwoMsg(String btnTwoMsg) {
        this.btnTwoMsg = btnTwoMsg;
    }

    public void setBtnTwoType(int btnTwoType) {
        this.btnTwoType = btnTwoType;
    }

    public String getBtnTwoUrl() {
        return btnTwoUrl;
    }

    public void setBtnTwoUrl(String btnTwoUrl) {
        this.btnTwoUrl = btnTwoUrl;
    }
}
