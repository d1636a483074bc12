/*
 * Holds the alert title and body that login tasks copy from a failure reply. It is nested inside
 * LoginContext and written to Parcels as two strings.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginGuide implements Parcelable {

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  private String title;
  private String content;

  public static final Parcelable.Creator<LoginGuide> CREATOR = new Parcelable.Creator() {

    public LoginGuide readFromParcel(Parcel input) {
      LoginGuide guide = new LoginGuide();
      guide.setTitle(input.readString());
      guide.setContent(input.readString());
      return guide;
    }

    @Override
    public LoginGuide[] newArray(int size) {
      return new LoginGuide[size];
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
    // Title comes first and then content, the order in which readFromParcel reads them back.
    dest.writeString(title);
    dest.writeString(content);
  }
}
