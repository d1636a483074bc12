/*
 * Carries a phone number and a message body as one Parcelable value, written and read as two
 * strings with phoneNo first.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 快速绑定手机号短信
 */
public class QuickBindPhoneNoSMS implements Parcelable {

  public String getPhoneNo() {
    return phoneNo;
  }

  public void setPhoneNo(String phoneNo) {
    this.phoneNo = phoneNo;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  private String phoneNo;
  private String content;

  public static final Parcelable.Creator<QuickBindPhoneNoSMS> CREATOR = new Parcelable.Creator() {

    public QuickBindPhoneNoSMS readFromParcel(Parcel input) {
      QuickBindPhoneNoSMS sms = new QuickBindPhoneNoSMS();
      // Fields are assigned directly rather than through the setters, in the same order
      // writeToParcel writes them.
      sms.phoneNo = input.readString();
      sms.content = input.readString();
      return sms;
    }

    @Override
    public QuickBindPhoneNoSMS[] newArray(int size) {
      return new QuickBindPhoneNoSMS[size];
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
    dest.writeString(phoneNo);
    dest.writeString(content);
  }

  @Override
  public String toString() {
    // Prints both fields as they are, and a null field shows as null.
    return "SMS {" +
        "phoneNo:" + phoneNo +
        ", content:" + content +
        "}";
  }
}
