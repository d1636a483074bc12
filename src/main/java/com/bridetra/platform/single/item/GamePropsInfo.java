/*
 * Holds one sale's prop id, price, title and game data, all fixed at construction, plus an
 * optional thirdPay that can be set afterwards. It travels as a Parcelable: the four constructor
 * values go first, then thirdPay.
 */
package com.bridetra.platform.single.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the game sells in one payment: the prop's id, its price in yuan, its title and the
 * game's own data for the order.
 */
public class GamePropsInfo implements Parcelable {
    private final String propsId;
    private final String price;
    private final String title;
    private final String userdata;
    /**
     * Not final and not a constructor parameter, so it stays null until setThirdPay or
     * unparcelling fills it.
     */
    private String thirdPay;

    public GamePropsInfo(String propsId, String price, String title, String userdata) {
        this.propsId = propsId;
        this.price = price;
        this.title = title;
        this.userdata = userdata;
    }

    public String getPropsId() {
        return propsId;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getUserdata() {
        return userdata;
    }

    /** The third-party pay the game asks for, if any. */
    public String getThirdPay() {
        return thirdPay;
    }

    public void setThirdPay(String thirdPay) {
        this.thirdPay = thirdPay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match createFromParcel: the four constructor fields in parameter order, then
        // thirdPay.
        dest.writeString(propsId);
        dest.writeString(price);
        dest.writeString(title);
        dest.writeString(userdata);
        dest.writeString(thirdPay);
    }

    public static final Creator<GamePropsInfo> CREATOR = new Creator<GamePropsInfo>() {
        @Override
        public GamePropsInfo createFromParcel(Parcel in) {
            // The reads run left to right into the constructor. The fifth string is then assigned
            // directly because the constructor has no thirdPay parameter. A null written there
            // comes back as null.
            GamePropsInfo info = new GamePropsInfo(in.readString(), in.readString(), in.readString(), in.readString());
            info.thirdPay = in.readString();
            return info;
        }

        @Override
        public GamePropsInfo[] newArray(int size) {
            return new GamePropsInfo[size];
        }
    };
}
