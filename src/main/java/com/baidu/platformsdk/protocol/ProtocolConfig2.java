package com.baidu.platformsdk.protocol;

/**
 * Switches and login-screen settings from the init reply (SdkConfig) and the guest config
 * (sdk_guest_config), read by the login screens.
 */
public class ProtocolConfig2 {

    private static final ProtocolConfig2 INSTANCE = new ProtocolConfig2();

    public static ProtocolConfig2 getInstance() {
        return INSTANCE;
    }

    private boolean soundEnabled;
    private boolean pushEnabled;
    private boolean autoLogin;
    private boolean popupEnabled;
    private boolean smsEnabled;
    private boolean cacheEnabled;
    private boolean bindEnabled;
    private String showLoginDefault;
    private String supportGuest;
    private String loginList;
    private String registDefault;
    private String upgradeDefault;
    private String isOpenRegister;
    private String pluginVersion;
    private String pluginDownloadUrl;
    private String kkDownloadUrl;
    private String defaultLoginPage;
    private String bridetraLoginFlag;
    private String loginMsg;
    private String primaryEntrySwitch;
    private String secondaryEntrySwitch;
    private String initialBindType;
    private String switchAccountFlag;
    private String userId;

    /** GuideUserToBaidu. */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /** sdk_bridetra.Open. */
    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /** sdk_perf.Open. */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** sdk_RealNameAuth.Open. */
    public void setPopupEnabled(boolean popupEnabled) {
        this.popupEnabled = popupEnabled;
    }

    /** sdk_RealNameAuth.Force. */
    public void setSmsEnabled(boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    /** sdk_RealNameAuth.CheckWay other than "2". */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /** sdk_bindPhoneFlag.isOpen: whether a login goes on to the bind-phone step. */
    public void setBindEnabled(boolean bindEnabled) {
        this.bindEnabled = bindEnabled;
    }

    public boolean isBindEnabled() {
        return bindEnabled;
    }

    public String getShowLoginDefault() {
        return showLoginDefault;
    }

    public void setShowLoginDefault(String showLoginDefault) {
        this.showLoginDefault = showLoginDefault;
    }

    public void setSupportGuest(String supportGuest) {
        this.supportGuest = supportGuest;
    }

    public String getLoginList() {
        return loginList;
    }

    public void setLoginList(String loginList) {
        this.loginList = loginList;
    }

    public String getRegistDefault() {
        return registDefault;
    }

    public void setRegistDefault(String registDefault) {
        this.registDefault = registDefault;
    }

    public String getUpgradeDefault() {
        return upgradeDefault;
    }

    public void setUpgradeDefault(String upgradeDefault) {
        this.upgradeDefault = upgradeDefault;
    }

    public String getIsOpenRegister() {
        return isOpenRegister;
    }

    public void setIsOpenRegister(String isOpenRegister) {
        this.isOpenRegister = isOpenRegister;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public String getPluginDownloadUrl() {
        return pluginDownloadUrl;
    }

    public void setPluginDownloadUrl(String pluginDownloadUrl) {
        this.pluginDownloadUrl = pluginDownloadUrl;
    }

    public String getKkDownloadUrl() {
        return kkDownloadUrl;
    }

    public void setKkDownloadUrl(String kkDownloadUrl) {
        this.kkDownloadUrl = kkDownloadUrl;
    }

    public String getDefaultLoginPage() {
        return defaultLoginPage;
    }

    public void setDefaultLoginPage(String defaultLoginPage) {
        this.defaultLoginPage = defaultLoginPage;
    }

    public void setBridetraLoginFlag(String bridetraLoginFlag) {
        this.bridetraLoginFlag = bridetraLoginFlag;
    }

    /** No reply sets the values below; the screens read them as absent. */
    public String getLoginMsg() {
        return loginMsg;
    }

    public String getPrimaryEntrySwitch() {
        return primaryEntrySwitch;
    }

    public String getSecondaryEntrySwitch() {
        return secondaryEntrySwitch;
    }

    public String getInitialBindType() {
        return initialBindType;
    }

    public String getSwitchAccountFlag() {
        return switchAccountFlag;
    }

    public String getUserId() {
        return userId;
    }

    public String getSupportGuest() {
        return supportGuest;
    }
}
