/*
 * Holds the three parts of an auto-login token (uid type, uid and sign) and carries them through
 * Android Parcels. The login tasks in this package build one from each successful reply and store
 * it on LoginUser, which reads it back to compare accounts and to build a platform user.
 */
package com.baidu.platformsdk.account.coder;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自动登录令牌
 */
public class AutoLoginToken implements Parcelable {

  public int getUidType() {
    return autoLoginUidType;
  }

  public void setUidType(int autoLoginUidType) {
    this.autoLoginUidType = autoLoginUidType;
  }

  public String getUid() {
    return autoLoginUid;
  }

  public void setUid(String autoLoginUid) {
    this.autoLoginUid = autoLoginUid;
  }

  public String getSign() {
    return autoLoginSign;
  }

  public void setSign(String autoLoginSign) {
    this.autoLoginSign = autoLoginSign;
  }

  @Override
  public String toString() {
    // A null sign prints as empty, while a null uid prints as the text null through string
    // concatenation.
    return "Token {uid:" + autoLoginUid + ", type:" + autoLoginUidType + ", sign:" + (autoLoginSign == null ? "" : autoLoginSign) + "}";
  }

  /**
   * Two tokens match when uid and uid type both match and the sign is ignored, so a token with a
   * refreshed sign still counts as the same account. Both this token's uid and the argument must
   * be non-null.
   */
  public boolean isSameAccount(AutoLoginToken token) {
    return getUid().equals(token.getUid()) && this.getUidType() == token.getUidType();
  }

  private int    autoLoginUidType; // 自动登录令牌类型
  private String autoLoginUid;     // 自动登录令牌凭证
  private String autoLoginSign;    // 自动登录令牌签名数据

  public static final Parcelable.Creator<AutoLoginToken> CREATOR = new Parcelable.Creator() {

    public AutoLoginToken readFromParcel(Parcel input) {
      AutoLoginToken token = new AutoLoginToken();
      token.autoLoginUidType = input.readInt();
      token.autoLoginUid = input.readString();
      token.autoLoginSign = input.readString();
      return token;
    }

    @Override
    public AutoLoginToken[] newArray(int size) {
      return new AutoLoginToken[size];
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
    // The order must match readFromParcel (type, then uid, then sign); changing one side alone
    // misreads every field after the change.
    dest.writeInt(autoLoginUidType);
    dest.writeString(autoLoginUid);
    dest.writeString(autoLoginSign);
  }
}
