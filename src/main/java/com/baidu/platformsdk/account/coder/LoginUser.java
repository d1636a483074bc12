/*
 * Gathers what is known about a logged-in user: service tokens, names, flags, and the
 * AutoLoginToken that identifies the account. The login tasks fill it from a server reply.
 * isSameUser compares accounts through the token, toPlatformUser converts the user to a
 * BDPlatformUser, and getPreferredName picks the name to show. The whole object, token included,
 * is written to and read from Android Parcels in one fixed field order.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.utils.AccountNameUtils;

public class LoginUser implements Parcelable {

  /**
   * 获取百度BDUSS
   */
  public String getBaiduBDUSS() {
    return baiduBDUSS;
  }

  public void setBaiduBDUSS(String baiduBDUSS) {
    this.baiduBDUSS = baiduBDUSS;
  }

  /**
   * 获取百度登录Uid
   */
  public String getBaiduOauthUid() {
    return baiduOauthUid;
  }

  public void setBaiduOauthUid(String baiduOauthUid) {
    this.baiduOauthUid = baiduOauthUid;
  }

  public boolean isBind91Email() {
    return bind91Email;
  }

  public void setBind91Email(boolean bind91Email) {
    this.bind91Email = bind91Email;
  }

  public String getCpUid() {
    return cpUid;
  }

  public void setCpUid(String cpUid) {
    this.cpUid = cpUid;
  }

  public String getAccountName() {
    return accountName;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public boolean hasPhoneNum() {
    return hasPhoneNum;
  }

  public void setHasPhoneNum(boolean hasPhoneNum) {
    this.hasPhoneNum = hasPhoneNum;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public AutoLoginToken getAutoLoginToken() {
    return autoLoginToken;
  }

  public void setAutoLoginToken(AutoLoginToken autoLoginToken) {
    this.autoLoginToken = autoLoginToken;
  }

  public String getBaiduAccessToken() {
    return baiduAccessToken;
  }

  public void setBaiduAccessToken(String baiduAccessToken) {
    this.baiduAccessToken = baiduAccessToken;
  }

  public String getUeda() {
    return ueda;
  }

  public void setUeda(String ueda) {
    this.ueda = ueda;
  }

  public boolean isGuest() {
    return isGuest;
  }

  public boolean isNotGuest() {
    return !isGuest;
  }

  public void setGuest(boolean isGuest) {
    this.isGuest = isGuest;
  }

  public boolean isThirdParty() {
    return isThirdParty;
  }

  public void setThirdParty(boolean isThirdParty) {
    this.isThirdParty = isThirdParty;
  }

  public String getLocalAccountName() {
    return localAccountName;
  }

  public void setLocalAccountName(String localAccountName) {
    this.localAccountName = localAccountName;
  }

  private String           cpUid;             // cp号
  private String           accountName;       // 帐号名
  private String           displayName;
  private String           accessToken;       // service token
  private String           baiduAccessToken;  // 百度 service token
  private String           ueda;
  private boolean          bind91Email = false;
  private boolean          hasPhoneNum = false;
  /**
   * Stays at the Java default of false until setGuest or parcel reading sets it.
   */
  private boolean          isGuest;
  private boolean          isThirdParty    = false;
  /**
   * Set by the login tasks from the identifier the caller used, for example the mobile number or
   * openid. It ranks first in getPreferredName.
   */
  private String           localAccountName;  // app上保存的本地化帐号名
  /**
   * Identifies the account. isSameUser and toPlatformUser both read it, so they need it to be
   * non-null.
   */
  private AutoLoginToken   autoLoginToken;
  private String           baiduOauthUid;
  private String           baiduBDUSS;

  public static final Parcelable.Creator<LoginUser> CREATOR = new Parcelable.Creator() {

    public LoginUser readFromParcel(Parcel input) {
      LoginUser user = new LoginUser();
      user.setCpUid(input.readString());
      user.setAccountName(input.readString());
      user.setDisplayName(input.readString());
      user.setAccessToken(input.readString());
      user.setBaiduAccessToken(input.readString());
      // Booleans travel as ints, and only 1 reads back as true, so any other int becomes false.
      user.setBind91Email(input.readInt() == 1);
      user.setHasPhoneNum(input.readInt() == 1);
      user.setGuest(input.readInt() == 1);
      user.setThirdParty(input.readInt() == 1);
      user.setLocalAccountName(input.readString());
      // The nested token is read with AutoLoginToken's class loader and can be null if a null
      // token was written.
      user.setAutoLoginToken((AutoLoginToken) input.readParcelable(AutoLoginToken.class.getClassLoader()));
      user.setBaiduOauthUid(input.readString());
      user.setBaiduBDUSS(input.readString());
      user.setUeda(input.readString());
      return user;
    }

    @Override
    public LoginUser[] newArray(int size) {
      return new LoginUser[size];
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
    // These writes must match readFromParcel in exact order, with ueda last. A new field has to be
    // added at the same position on both sides.
    dest.writeString(cpUid);
    dest.writeString(accountName);
    dest.writeString(displayName);
    dest.writeString(accessToken);
    dest.writeString(baiduAccessToken);
    dest.writeInt(bind91Email ? 1 : 0);
    dest.writeInt(hasPhoneNum ? 1 : 0);
    dest.writeInt(isGuest ? 1 : 0);
    dest.writeInt(isThirdParty ? 1 : 0);
    dest.writeString(localAccountName);
    dest.writeParcelable(autoLoginToken, flags);
    dest.writeString(baiduOauthUid);
    dest.writeString(baiduBDUSS);
    dest.writeString(ueda);
  }

  /**
   * Returns false for a null argument. Otherwise AutoLoginToken.isSameAccount decides on uid and
   * uid type, so both users need a token set.
   */
  public boolean isSameUser(LoginUser user) {
    if (user == null) {
      return false;
    }
    return this.autoLoginToken.isSameAccount(user.getAutoLoginToken());
  }

  /**
   * 转换为百度sdk的用户对象
   *
   * @return 供百度sdk使用的用户对象
   */
  public BDPlatformUser toPlatformUser(Context context) {
    BDPlatformUser user = new BDPlatformUser();
    // Uid and type come from the auto-login token, so the token must be set before conversion.
    user.setUid(this.autoLoginToken.getUid());
    BDPlatformUser.UserType type = BDPlatformUser.UserType.Unknown;
    int uidType = this.autoLoginToken.getUidType();
    // Maps 0 to Baidu, 1 to Bridetra, 2 to _91 and 4 to Auth. Any other value, 3 included, stays
    // Unknown.
    type = (uidType == 0) ? BDPlatformUser.UserType.Baidu : type;
    type = (uidType == 1) ? BDPlatformUser.UserType.Bridetra : type;
    type = (uidType == 2) ? BDPlatformUser.UserType._91 : type;
    type = (uidType == 4) ? BDPlatformUser.UserType.Auth : type;
    user.setUserType(type);
    user.setBaiduOAuthAccessToken(baiduAccessToken);
    user.setGuest(isGuest);
    user.setDisplayName(getPreferredName());
    user.setThirdPartyUser(isThirdParty);
    user.setBaiduOAuthUid(baiduOauthUid);
    // BDUSS and account name are passed on only for uid type 0, so a type 4 user gets neither.
    if (uidType == 0) {
      user.setBaiduBDUSS(baiduBDUSS);
      user.setBaiduAccountName(accountName);
    }
    return user;
  }

  /**
   * 得到首选显示名称
   *
   * @return 显示姓名
   */
  public String getPreferredName() {
    // Falls back to empty when all three candidate names are empty.
    String preferredName = "";

    // The priority is local account name, then display name, then account name. For example, an
    // empty local name and a display name of "Tom" give "Tom" even when an account name is set.
    if (!TextUtils.isEmpty(getLocalAccountName())) {
      preferredName = getLocalAccountName();
    } else if (!TextUtils.isEmpty(getDisplayName())) {
      preferredName = getDisplayName();
    } else if (!TextUtils.isEmpty(getAccountName())) {
      preferredName = getAccountName();
    }

    // Whichever name was chosen is unmasked through AccountNameUtils when it is in masked form.
    if (AccountNameUtils.isMaskedName(preferredName)) {
      preferredName = AccountNameUtils.unmaskName(preferredName);
    }

    return preferredName;
  }
}
