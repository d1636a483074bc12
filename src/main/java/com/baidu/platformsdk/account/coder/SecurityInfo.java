/*
 * Pairs a security-info type code with its value and moves both through Parcels, writing the int
 * before the string.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 密保信息
 */
public class SecurityInfo implements Parcelable {

  /**
   * setInfoType does not check values against these constants, so any int can be stored and
   * parceled.
   */
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_EMAIL = 1;
  public static final int TYPE_PHONE = 2;

  /**
   * 获取密保类型
   *
   * @return @TYPE_UNKNOWN / @TYPE_EMAIL / @TYPE_PHONE
   */
  public int getInfoType() {
    return infoType;
  }

  public void setInfoType(int infoType) {
    this.infoType = infoType;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  private int    infoType;  // 密保信息类型  0:Unknown  1:Email  2:PhoneNo
  private String info;      // 密保信息

  public static final Parcelable.Creator<SecurityInfo> CREATOR = new Parcelable.Creator() {

    public SecurityInfo readFromParcel(Parcel input) {
      SecurityInfo info = new SecurityInfo();
      info.setInfoType(input.readInt());
      info.setInfo(input.readString());
      return info;
    }

    @Override
    public SecurityInfo[] newArray(int size) {
      return new SecurityInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel input) {
      return readFromParcel(input);
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Type is written before info to match readFromParcel; swapping either side alone misreads
    // both fields.
    dest.writeInt(infoType);
    dest.writeString(info);
  }

}
