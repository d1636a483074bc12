/*
 * A process-wide singleton of plain fields: booleans are false and strings null until their
 * setters run. The fields are neither synchronized nor persisted, so a screen reads whatever the
 * last reply stored, and a new process starts empty until those values are set again.
 */
package com.baidu.platformsdk.protocol;

/**
 * Switches and login-screen settings from the init reply (SdkConfig) and the guest config
 * (sdk_guest_config), read by the login screens.
 */
public class ProtocolConfig2 {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same values.
     */
    private static final ProtocolConfig2 INSTANCE = new ProtocolConfig2();

    public static ProtocolConfig2 getInstance() {
        return INSTANCE;
    }

    /**
     * Like the other switches, it stays false unless a reply sets it, so every optional feature
     * starts off.
     */
    private boolean guideUserToBaidu;
    private boolean bridetraOpen;
    private boolean perfOpen;
    private boolean realNameAuthOpen;
    private boolean realNameAuthForced;
    /**
     * Receives a boolean computed by the caller; the raw CheckWay text is not kept here.
     */
    private boolean realNameAuthCheck;
    private boolean bindEnabled;
    /**
     * The settings below are Strings, not booleans: the server's text is kept as received and each
     * screen reads it in its own way.
     */
    private String showLoginDefault;
    /**
     * Written by setSupportGuest and read back by getSupportGuest near the end of the class.
     */
    private String supportGuest;
    /**
     * Kept as one string exactly as received; any splitting into single login types happens in the
     * code that reads it.
     */
    private String loginList;
    private String registDefault;
    private String upgradeDefault;
    private String isOpenRegister;
    private String pluginVersion;
    /**
     * Download addresses are stored as given, with no URL check; a reply that omits one can leave
     * null behind.
     */
    private String pluginDownloadUrl;
    private String kkDownloadUrl;
    private String defaultLoginPage;
    private String bridetraLoginFlag;
    private String loginMsg;
    private String primaryEntrySwitch;
    private String secondaryEntrySwitch;
    private String initialBindType;
    private String switchAccountFlag;
    /**
     * Read through getUserId; no setter exists, so it stays null.
     */
    private String userId;

    /** GuideUserToBaidu. */
    public void setGuideUserToBaidu(boolean guideUserToBaidu) {
        this.guideUserToBaidu = guideUserToBaidu;
    }

    /** sdk_bridetra.Open. */
    public void setBridetraOpen(boolean bridetraOpen) {
        this.bridetraOpen = bridetraOpen;
    }

    /** sdk_perf.Open. */
    public void setPerfOpen(boolean perfOpen) {
        this.perfOpen = perfOpen;
    }

    /** sdk_RealNameAuth.Open. */
    public void setRealNameAuthOpen(boolean realNameAuthOpen) {
        this.realNameAuthOpen = realNameAuthOpen;
    }

    /** sdk_RealNameAuth.Force. */
    public void setRealNameAuthForced(boolean realNameAuthForced) {
        this.realNameAuthForced = realNameAuthForced;
    }

    /** sdk_RealNameAuth.CheckWay other than "2". */
    public void setRealNameAuthCheck(boolean realNameAuthCheck) {
        this.realNameAuthCheck = realNameAuthCheck;
    }

    /** sdk_bindPhoneFlag.isOpen: whether a login goes on to the bind-phone step. */
    public void setBindEnabled(boolean bindEnabled) {
        // Overwritten by each reply that calls it; a later false turns the bind-phone step off
        // again.
        this.bindEnabled = bindEnabled;
    }

    /**
     * False until a reply sets it, so before init no login goes on to the bind-phone step.
     */
    public boolean isBindEnabled() {
        return bindEnabled;
    }

    public String getShowLoginDefault() {
        return showLoginDefault;
    }

    /**
     * Every setter replaces the value outright, including with null, and nothing is merged with
     * the earlier value.
     */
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

    /**
     * A String like the others, so values such as "1" and "true" are told apart only by the screen
     * that reads them.
     */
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
