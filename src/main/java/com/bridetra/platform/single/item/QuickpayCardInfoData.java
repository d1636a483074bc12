/*
 * Holds one quick-pay card entry: a bind id, card name, cardLast string, pay type and card type,
 * plus a View reference and a checked flag. Fields are set and read directly, with no checks and
 * no derived values. checked starts false, and view stays null until setView is called.
 */
package com.bridetra.platform.single.item;

import android.view.View;

import java.io.Serializable;

public class QuickpayCardInfoData implements Serializable {
    private String bindId;
    private String cardName;
    private String cardLast;
    private String payType;
    /**
     * Holds whatever View the caller passes in; nothing in this class creates, updates or clears
     * it.
     */
    private View view;
    private int cardType;
    /**
     * Changes only through setChecked; nothing here clears it on other entries.
     */
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getBindId() {
        return bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardLast() {
        return cardLast;
    }

    public void setCardLast(String cardLast) {
        this.cardLast = cardLast;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
