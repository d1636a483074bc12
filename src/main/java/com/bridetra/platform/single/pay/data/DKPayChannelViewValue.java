/*
 * Serializable value describing one payment channel as a pay view shows it: its view type, its
 * channel string, the SMS billing item, the mdo and ybk data, and whether the Yee card option is
 * shown. QuickpayView reads one from the "channel_view_value" Intent extra and builds a new one
 * with the same key when it switches to the other-payment view.
 */
package com.bridetra.platform.single.pay.data;

import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.pojos.SMSAmountsItem;

import java.io.Serializable;

public class DKPayChannelViewValue implements Serializable {
    // 当前支付渠道的ViewType的值
    private ViewType viewType;

    // 当前选择的是哪个支付方式，采用字符串表示
    private String payChannel;

    // 短信计费所需要的字段
    private SMSAmountsItem smsAmount;

    // 判断是否显示该点办卡支付，默认情况下不显示
    private boolean flagShowYeeCard;

    // cm mdo 信息
    private DKCMMdoData cmMdoData;

    // ybk信息
    private DKCMYBKData ybkData;

    /**
     * Takes the mdo and ybk data before the flag, an order that differs from the field
     * declarations, so positional callers must follow the parameter list.
     */
    public DKPayChannelViewValue(ViewType viewType, String payChannel,
            SMSAmountsItem smsAmount, DKCMMdoData cmdodata, DKCMYBKData ybkdata,
            boolean flagShowYeeCard) {
        super();
        this.viewType = viewType;
        this.payChannel = payChannel;
        this.smsAmount = smsAmount;
        this.cmMdoData = cmdodata;
        this.ybkData = ybkdata;
        this.flagShowYeeCard = flagShowYeeCard;
        
    }
    
    /**
     * Leaves every reference null and flagShowYeeCard false. Callers such as QuickpayView fill
     * only the fields they need through the setters.
     */
    public DKPayChannelViewValue(){
        
    }
    
    /**
     * Takes payChannel before viewType, the reverse of the full constructor. SMS amount, mdo and
     * ybk data stay null and the flag stays false.
     */
    public DKPayChannelViewValue(String payChannel,ViewType viewType){
        this.payChannel = payChannel;
        this.viewType = viewType;
    }
    
    public ViewType getViewType() {
        return viewType;
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public SMSAmountsItem getSmsAmount() {
        return smsAmount;
    }

    public void setSmsAmount(SMSAmountsItem smsAmount) {
        this.smsAmount = smsAmount;
    }

    public boolean isFlagShowYeeCard() {
        return flagShowYeeCard;
    }

    public void setFlagShowYeeCard(boolean flagShowYeeCard) {
        this.flagShowYeeCard = flagShowYeeCard;
    }

    public DKCMMdoData getCmMdoData() {
        return cmMdoData;
    }

    public void setCmMdoData(DKCMMdoData cmMdoData) {
        this.cmMdoData = cmMdoData;
    }

    public DKCMYBKData getYbkData() {
        return ybkData;
    }

    public void setYbkData(DKCMYBKData ybkData) {
        this.ybkData = ybkData;
    }

    /**
     * Prints all six fields through their own toString. Fields that were never set print as
     * "null".
     */
    @Override
    public String toString() {
        return "DKPayChannelViewValue [viewType=" + viewType + ", payChannel="
                + payChannel + ", smsAmount=" + smsAmount + ", cmMdoData="
                + cmMdoData + ", ybkData=" + ybkData + ", flagShowYeeCard="
                + flagShowYeeCard + "]";
    }

}
