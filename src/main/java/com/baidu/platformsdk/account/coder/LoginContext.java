/*
 * Bundles what a caller gets after certain login failures: the access token from the reply, the
 * account name and type, and a LoginGuide with an alert title and body. Everything is Parcelable,
 * so the whole value can be passed between Android components.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginContext implements Parcelable {

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public int getAccountType() {
    return accountType;
  }

  public void setAccountType(int accountType) {
    this.accountType = accountType;
  }

  public LoginGuide getGuide() {
    return guide;
  }

  public void setGuide(LoginGuide guide) {
    this.guide = guide;
  }

  private String     accessToken;
  private String     accountName;
  /**
   * Uses the same uid type values as AutoLoginToken; the tasks here copy it from the token or set
   * it to 4.
   */
  private int        accountType;
  private LoginGuide guide;

  public static final Parcelable.Creator<LoginContext> CREATOR = new Parcelable.Creator() {

    public LoginContext readFromParcel(Parcel input) {
      LoginContext context = new LoginContext();
      context.setAccessToken(input.readString());
      context.setAccountName(input.readString());
      context.setAccountType(input.readInt());
      // The nested guide is read with LoginGuide's class loader and comes back null when null was
      // written.
      context.setGuide((LoginGuide) input.readParcelable(LoginGuide.class.getClassLoader()));
      return context;
    }

    @Override
    public LoginContext[] newArray(int size) {
      return new LoginContext[size];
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
    // The field order here must mirror readFromParcel: token, then name, then type, then guide.
    dest.writeString(accessToken);
    dest.writeString(accountName);
    dest.writeInt(accountType);
    dest.writeParcelable(guide, flags);
  }
}
