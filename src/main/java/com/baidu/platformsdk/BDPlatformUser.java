/*
 * Mutable holder filled through setters. Only the id, display name and guest flag can be read
 * back; the other values are write-only here.
 */
package com.baidu.platformsdk;

/**
 * The signed-in user as the game sees it (built by LoginUser.toPlatformUser).
 */
public class BDPlatformUser {

    public enum UserType {
        Unknown, Baidu, Bridetra, _91, Auth
    }

    private String uid;
    /**
     * Starts as Unknown, so a user built without setUserType reports Unknown; the booleans start
     * false.
     */
    private UserType userType = UserType.Unknown;
    private String baiduOAuthAccessToken;
    private boolean guest;
    private String displayName;
    private boolean thirdPartyUser;
    private String baiduOAuthUid;
    private String baiduBDUSS;
    private String baiduAccountName;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setBaiduOAuthAccessToken(String token) {
        this.baiduOAuthAccessToken = token;
    }

    /**
     * False unless setGuest(true) was called.
     */
    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setThirdPartyUser(boolean thirdPartyUser) {
        this.thirdPartyUser = thirdPartyUser;
    }

    public void setBaiduOAuthUid(String baiduOAuthUid) {
        this.baiduOAuthUid = baiduOAuthUid;
    }

    public void setBaiduBDUSS(String baiduBDUSS) {
        this.baiduBDUSS = baiduBDUSS;
    }

    public void setBaiduAccountName(String baiduAccountName) {
        this.baiduAccountName = baiduAccountName;
    }

    public String getUid() {
        return uid;
    }

    /**
     * May be null; LoginNotice then shows its message alone.
     */
    public String getDisplayName() {
        return displayName;
    }
}
