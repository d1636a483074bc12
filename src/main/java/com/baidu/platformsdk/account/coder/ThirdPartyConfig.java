/*
 * Holds a login platform type with its login and callback URLs as a Parcelable value. The three
 * strings go to the Parcel in a fixed order, and toString prints them with short labels.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdPartyConfig implements Parcelable {

  public String getPlatformType() {
    return platformType;
  }

  public void setPlatformType(String platformType) {
    this.platformType = platformType;
  }

  public String getLoginUrl() {
    return loginUrl;
  }

  public void setLoginUrl(String loginUrl) {
    this.loginUrl = loginUrl;
  }

  public String getCallbackUrl() {
    return callbackUrl;
  }

  public void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;
  }

  private String platformType; // 登录平台
  private String loginUrl;
  private String callbackUrl;

  public static final Parcelable.Creator<ThirdPartyConfig> CREATOR = new Parcelable.Creator() {

    // Reads platformType, loginUrl and callbackUrl in that order, as writeToParcel writes them;
    // null strings come back as null.
    public ThirdPartyConfig readFromParcel(Parcel input) {
      ThirdPartyConfig config = new ThirdPartyConfig();
      config.platformType = input.readString();
      config.loginUrl = input.readString();
      config.callbackUrl = input.readString();
      return config;
    }

    @Override
    public ThirdPartyConfig[] newArray(int size) {
      return new ThirdPartyConfig[size];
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
    dest.writeString(platformType);
    dest.writeString(loginUrl);
    dest.writeString(callbackUrl);
  }

  @Override
  public String toString() {
    // Labels the fields as type, url and callback, and null fields print as null.
    return "ThirdPartyConfig {" +
        "type:" + platformType +
        ", url:" + loginUrl +
        ", callback:" + callbackUrl +
        "}";
  }
}
