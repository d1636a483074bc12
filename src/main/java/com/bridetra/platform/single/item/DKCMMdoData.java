/*
 * Carries five strings for one SMS billing through a parcel. Four are fixed at construction, and
 * channelNum alone can be replaced through its setter. propsId and price have no getters and leave
 * the object only through writeToParcel.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The China Mobile SMS (MDO) billing of one prop: its code, number and channel.
 */
public class DKCMMdoData implements Parcelable {
    private final String propsId;
    private final String price;
    private final String code;
    private final String dest;
    /**
     * Not final, unlike the other fields, so setChannelNum can change it after the object is built
     * or unparcelled.
     */
    private String channelNum;

    public DKCMMdoData(String propsId, String price, String code, String dest, String channelNum) {
        this.propsId = propsId;
        this.price = price;
        this.code = code;
        this.dest = dest;
        this.channelNum = channelNum;
    }

    public String getCode() {
        return code;
    }

    public String getDest() {
        return dest;
    }

    public String getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(String channelNum) {
        this.channelNum = channelNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in constructor parameter order, which createFromParcel relies on when it passes
        // its five reads straight to the constructor.
        out.writeString(propsId);
        out.writeString(price);
        out.writeString(code);
        out.writeString(dest);
        out.writeString(channelNum);
    }

    public static final Creator<DKCMMdoData> CREATOR = new Creator<DKCMMdoData>() {
        @Override
        public DKCMMdoData createFromParcel(Parcel in) {
            return new DKCMMdoData(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public DKCMMdoData[] newArray(int size) {
            return new DKCMMdoData[size];
        }
    };
}
