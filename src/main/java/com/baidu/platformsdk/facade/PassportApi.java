/*
 * Exposes static entry points for the account layer: logins, local passport storage, phone and
 * user-name binding, password changes, real-name checks and game-update checks. Most login-style
 * methods build a request coder, wrap it with the caller's callback in a CallbackWrapper, start a
 * TaskExecutor and hand that executor back as a LoginTask. The binding and security methods
 * instead send a coder through the ProtocolClient singleton and return a boolean saying whether a
 * request went out. Those that read the access token or the logged-in user from the
 * BDPlatformPassportContext singleton return false while it holds none. Local passport reads and
 * writes run as Callables through AsyncCall, and the platform-type helpers combine device,
 * manifest and protocol-context values.
 */
package com.baidu.platformsdk.facade;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.UICallback;
import com.baidu.platformsdk.account.AccountConfigProvider;
import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.BindPhoneUser;
import com.baidu.platformsdk.account.ModifyPasswordUser;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.botgame.BotGameAccessTokenLoginCoder;
import com.baidu.platformsdk.account.cloudGame.CloudGameAccessTokenLoginCoder;
import com.baidu.platformsdk.account.cloudGame.CloudGameCuidLoginCoder;
import com.baidu.platformsdk.account.authenticate.realname.AuthStatusRequest;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthInfo;
import com.baidu.platformsdk.account.authenticate.realname.RealNameAuthRequest;
import com.baidu.platformsdk.account.coder.AutoLoginToken;
import com.baidu.platformsdk.account.coder.LoginContext;
import com.baidu.platformsdk.account.coder.LoginUser;
import com.baidu.platformsdk.account.coder.SecurityInfo;
import com.baidu.platformsdk.account.coder.ThirdPartyConfig;
import com.baidu.platformsdk.account.coder.ThirdPartyLoginTask;
import com.baidu.platformsdk.account.coder.PhoneCodeLoginTask;
import com.baidu.platformsdk.account.coder.PasswordLoginCoder;
import com.baidu.platformsdk.account.coder.MobileBindCoder;
import com.baidu.platformsdk.account.coder.PhoneSecurityCoder;
import com.baidu.platformsdk.account.coder.RawJsonRequestCoder;
import com.baidu.platformsdk.account.coder.SecurityInfoFetchCoder;
import com.baidu.platformsdk.account.coder.BindUserNameCoder;
import com.baidu.platformsdk.account.coder.SecurityInfoFetchAltCoder;
import com.baidu.platformsdk.account.coder.OAuthLoginCoder;
import com.baidu.platformsdk.account.coder.SecurityCodeCheckCoder;
import com.baidu.platformsdk.account.coder.SecurityCodeVerifyCoder;
import com.baidu.platformsdk.account.coder.AuthCodeLoginCoder;
import com.baidu.platformsdk.account.coder.CodeLoginRequest;
import com.baidu.platformsdk.account.coder.AccessTokenBdussLoginRequest;
import com.baidu.platformsdk.account.coder.OpenApiLoginCoder;
import com.baidu.platformsdk.account.coder.AccessTokenPasswordLoginCoder;
import com.baidu.platformsdk.account.coder.MobileCodeBindCoder;
import com.baidu.platformsdk.account.coder.PasswordLoginCoder2;
import com.baidu.platformsdk.account.coder.AccountBindCoder;
import com.baidu.platformsdk.account.coder.BdussLoginRequest2;
import com.baidu.platformsdk.account.coder.AutoLoginRequest;
import com.baidu.platformsdk.account.coder.GuestAutoLoginRequest;
import com.baidu.platformsdk.account.coder.PhoneLoginRequest;
import com.baidu.platformsdk.account.coder.ChangePasswordRequest;
import com.baidu.platformsdk.account.coder.OpenApiAccessTokenRequest;
import com.baidu.platformsdk.account.coder.AutoLoginTokenTask;
import com.baidu.platformsdk.account.coder.PasswordLoginRequest;
import com.baidu.platformsdk.account.coder.LoginContextBdussRequest;
import com.baidu.platformsdk.account.coder.BdussLoginRequest;
import com.baidu.platformsdk.account.coder.CredentialLoginCoder;
import com.baidu.platformsdk.account.coder.ThirdPartyConfigRequest;
import com.baidu.platformsdk.account.coder.MobileCodeLoginCoder;
import com.baidu.platformsdk.account.coder.PhoneSecurityCoder2;
import com.baidu.platformsdk.protocol.ProtocolClient;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.update.GameUpdateRequest;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.SdkTypeUtils;
import com.baidu.platformsdk.utils.DeviceUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Every member is static and the class keeps no per-call state; the only mutable fields are the
 * public DEFAULT_PLATFORM_TYPE and PLATFORM_TYPE_FALLBACK statics.
 */
public class PassportApi {
    public static final int TYPE_A = 1;
    public static final int TYPE_B = 2;

    private static final String PLATFORM_TYPE_KEY = "BDPlatformType";
    public static final int PLATFORM_TYPE_NONE = 0;
    public static final int PLATFORM_TYPE_ONE = 1;
    public static final int PLATFORM_TYPE_TWO = 2;
    public static final int PLATFORM_TYPE_FOUR = 4;
    /**
     * Public and non-final. It is the default handed to the manifest read and also the value
     * readPlatformType falls back to for an out-of-range type, so reassigning it changes both at
     * once.
     */
    public static int DEFAULT_PLATFORM_TYPE = PLATFORM_TYPE_NONE;
    public static int PLATFORM_TYPE_FALLBACK = PLATFORM_TYPE_TWO;

    public static final int CODE_32100 = 32100;
    public static final int CODE_32101 = 32101;
    public static final int CODE_42100 = 42100;
    public static final int CODE_42101 = 42101;
    public static final int CODE_33100 = 33100;
    public static final int CODE_34100 = 34100;
    public static final int CODE_34101 = 34101;
    public static final int CODE_41100 = 41100;
    public static final int CODE_41101 = 41101;
    public static final int CODE_35100 = 35100;
    public static final int CODE_36005 = 36005;
    public static final int CODE_36100 = 36100;
    public static final String VALUE_1 = "1";
    public static final String VALUE_3 = "3";
    public static final String VALUE_4 = "4";
    public static final String VALUE_5 = "5";
    public static final int CODE_37103 = 37103;
    public static final int CODE_37100 = 37100;
    public static final int CODE_37101 = 37101;
    public static final int CODE_53003 = 53003;

    /**
     * Starts a TaskExecutor on the caller's callback directly, with no request coder and no
     * CallbackWrapper in between; the started executor is returned as the LoginTask handle.
     */
    public static <T> LoginTask startTask(Context context, final AccountCallback<T> callback) {
        TaskExecutor executor = new TaskExecutor(context, callback);
        executor.start();
        return executor;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 平台类型逻辑
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int resolvePlatformType(Context context) {
        // Device values 0, 1 and 2 are returned as they are. Anything else, for example 4
        // (PLATFORM_TYPE_FOUR), falls through to the manifest and protocol-context lookup.
        int devicePlatformType = DeviceUtil.getDevicePlatformType(context);
        return (devicePlatformType == PLATFORM_TYPE_ONE
                || devicePlatformType == PLATFORM_TYPE_TWO
                || devicePlatformType == PLATFORM_TYPE_NONE) ? devicePlatformType : readPlatformType(context);
    }

    /**
     * Reads the BDPlatformType manifest key, compares it with the protocol context's type, then
     * limits the result to the three accepted values. Worked example: manifest 1 and context 2
     * give 2; manifest 2 and context 1 keep 2; manifest 4 and context 2 keep 4, which then fails
     * the range check and becomes DEFAULT_PLATFORM_TYPE.
     */
    public static int readPlatformType(Context context) {
        int platformType = SdkTypeUtils.readManifestInt(context,
                PLATFORM_TYPE_KEY, DEFAULT_PLATFORM_TYPE);
        ProtocolContext protocolContext = ProtocolContext.getInstance();
        int defaultPlatformType = protocolContext.getPlatformType();
        // Keeps whichever of the two values is larger. When they are equal, taking the context
        // value makes no difference.
        if (defaultPlatformType > platformType || platformType == defaultPlatformType) {
            platformType = defaultPlatformType;
        }
        // 异常值处理
        if (platformType != PLATFORM_TYPE_NONE && platformType != PLATFORM_TYPE_ONE
                && platformType != PLATFORM_TYPE_TWO) {
            // Any value other than 0, 1 or 2 is logged and replaced. Callers therefore see only
            // one of those three, unless DEFAULT_PLATFORM_TYPE itself has been set to something
            // else.
            Logger.warn("BaiduPlatformSDK", "Manifest: invalid BDPlatformType value," +
                    " use default");
            platformType = DEFAULT_PLATFORM_TYPE;
        }
        return platformType;
    }

    /**
     * Goes straight to the manifest and protocol-context lookup and skips the device value that
     * resolvePlatformType consults first.
     */
    public static int getPlatformType(Context context) {
        return readPlatformType(context);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 流程逻辑
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 通过 username + bduss 登录
     */
    public static LoginTask loginWithBduss(Context context, String username, String bduss,
                                           ICallback<Object> callback) {
        // The coder carries the credentials, CallbackWrapper ties it to the caller's callback, and
        // TaskExecutor runs it. The same three steps recur in every LoginTask-returning method
        // below.
        BdussLoginRequest request = BdussLoginRequest.create(context, username, bduss);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * Sends a JSON body that the caller builds through the same task pipeline as the logins, so
     * the outcome reaches the callback as an untyped Object.
     */
    public static LoginTask postRawJson(Context context, JSONObject body,
                                        ICallback<Object> callback) {
        RawJsonRequestCoder request = RawJsonRequestCoder.create(context, body);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * 通过用户名、密码登录
     */
    public static LoginTask loginWithPassword(Context context, String username, String password,
                                              ICallback<Object> callback) {
        // createWithPassword here and createWithAutoLoginSign in the next method build the same
        // PasswordLoginRequest type from a username. They differ only in whether the second value
        // is a password or an auto-login sign.
        PasswordLoginRequest request = PasswordLoginRequest
                .createWithPassword(context, username, password);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * 通过用户名、autologin 登录
     */
    public static LoginTask loginWithAutoLoginSign(Context context, String username,
                                                   String autoLoginSign,
                                                   ICallback<Object> callback) {
        PasswordLoginRequest request = PasswordLoginRequest.createWithAutoLoginSign(context, username,
                autoLoginSign);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * 通过 loginContext + bduss 登录
     */
    public static LoginTask loginWithContextBduss(Context context, LoginContext loginContext,
                                                  String bduss,
                                                  ICallback<Object> callback) {
        // Pairs an existing LoginContext with a bduss value instead of a username. Compare
        // loginWithBdussV2, which pairs a LoginContext with a login sign through
        // BdussLoginRequest2.
        LoginContextBdussRequest request = LoginContextBdussRequest.create(context,
                loginContext, bduss);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }


    /**
     * 通过 loginId + token 登录
     */
    public static LoginTask loginWithCredential(Context context, String loginId, String token,
                                                ICallback<Object> callback) {
        // loginWithCredential and loginWithCredentialV2 take the same arguments and both build a
        // CredentialLoginCoder. Only the factory differs: create here, createBridetra in the V2
        // variant.
        CredentialLoginCoder request = CredentialLoginCoder.create(context, loginId, token);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }


    /**
     * 通过 loginId + token 登录
     */
    public static LoginTask loginWithCredentialV2(Context context, String loginId, String token,
                                                  ICallback<Object> callback) {
        CredentialLoginCoder request = CredentialLoginCoder.createBridetra(context, loginId, token);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }


    /**
     * 通过 loginContext + loginSign 登录
     */
    public static LoginTask loginWithBdussV2(Context context, LoginContext loginContext,
                                             String loginSign, ICallback<Object> callback) {
        BdussLoginRequest2 request = BdussLoginRequest2.create(context, loginContext, loginSign);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }


    /**
     * autoLoginToken 登录
     */
    public static LoginTask loginWithAutoLoginToken(Context context,
                                                    String account,
                                                    AutoLoginToken autoLoginToken,
                                                    ICallback<Object> callback) {
        // Runs AutoLoginTokenTask. autoLogin below builds an AutoLoginRequest from the same
        // account and token, so the two are separate coder types fed identical inputs.
        AutoLoginTokenTask task = AutoLoginTokenTask.create(context, account, autoLoginToken);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context, task, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }


    /**
     * auto 登录
     */
    public static LoginTask autoLogin(Context context, String account,
                                      AutoLoginToken autoLoginToken, ICallback<Object> callback) {
        AutoLoginRequest request = AutoLoginRequest.create(context, account,
                autoLoginToken);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * 获取第三方登录参数
     */
    public static LoginTask fetchThirdPartyConfig(Context context, String type,
                                                  ICallback<ThirdPartyConfig> callback) {
        // The callback is typed to ThirdPartyConfig, so the wrapper delivers a ThirdPartyConfig
        // rather than the untyped Object the login calls receive.
        ThirdPartyConfigRequest configRequest = ThirdPartyConfigRequest.create(context,
                type, null);

        CallbackWrapper<ThirdPartyConfig> callbackWrapper = CallbackWrapper.create(context,
                configRequest, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * 第三方登录
     */
    public static LoginTask loginWithOAuth(Context context, String type, String sdkAccessToken,
                                           ICallback<Object> callback) {
        // Compare loginByThirdParty further down. It takes the same type and token but runs
        // ThirdPartyLoginTask instead of this OAuthLoginCoder.
        OAuthLoginCoder loginRequest = OAuthLoginCoder.create(context,
                type, sdkAccessToken, null);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                loginRequest, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * 是否已经登录，同步方法
     */
    public static boolean isLogined(Context context) {
        // Reads the flag synchronously from the shared passport context; the Context argument is
        // not used.
        return BDPlatformPassportContext.getInstance().isLogined();
    }


    public static boolean logout(Context context) {
        // Passes the Context to the passport context and returns its boolean result unchanged.
        return BDPlatformPassportContext.getInstance().logout(context);
    }

    /**
     * 删除本地账户（异步方法）
     */
    public static void deletePassportAsync(final Context context, final AutoLoginToken loginUser) {
        // The Callable runs deletePassport. AsyncCall is given a null callback and the method
        // returns void, so nothing about the outcome is passed back to the caller.
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                deletePassport(context, loginUser);
                return null;
            }
        };
        AsyncCall<Void> asyncCall = new AsyncCall<>(callable, null);
        asyncCall.execute();
    }

    public static void deletePassport(final Context context, AutoLoginToken loginUser) {
        BDPlatformPassportContext.getInstance().deletePassport(context, loginUser);
    }

    public static void deletePassportByAccount(final Context context, int type, String account) {
        // An empty or null account returns at once without touching the passport context.
        // Otherwise the type and account are passed through unchanged.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        BDPlatformPassportContext.getInstance().deletePassport(context, type, account);
    }

    /**
     * 读取自动登录的账户信息（异步方法）
     */
    public static void loadAutoLoginPassport(final Context context, ICallback<PassportInfo> callback) {
        // The anonymous Callable forwards call() to its own runInBackground helper, which reads
        // the auto-login passport from the shared context. The result goes to the caller's
        // callback through UICallback.wrap.
        Callable<PassportInfo> callable = new Callable<PassportInfo>() {
            @Override
            public PassportInfo call() throws Exception {
                return runInBackground();
            }

            public PassportInfo runInBackground() throws Exception {
                return BDPlatformPassportContext.getInstance().getAutoLoginPassport(context);
            }
        };
        AsyncCall<PassportInfo> asyncCall = new AsyncCall<>(callable, UICallback.wrap(callback));
        asyncCall.execute();
    }

    /**
     * 读取自动登录的游客账户信息（异步方法）
     */
    public static void loadGuestAutoLoginPassport(final Context context, ICallback<PassportInfo> callback) {
        // Same shape as loadAutoLoginPassport, but reads the guest auto-login passport instead.
        Callable<PassportInfo> callable = new Callable<PassportInfo>() {
            @Override
            public PassportInfo call() throws Exception {
                return runInBackground();
            }

            public PassportInfo runInBackground() throws Exception {
                return BDPlatformPassportContext.getInstance().getGuestAutoLoginPassport(context);
            }
        };
        AsyncCall<PassportInfo> asyncCall = new AsyncCall<>(callable, UICallback.wrap(callback));
        asyncCall.execute();
    }


    /**
     * 读取手动登录的账户信息 (异步方法)
     */
    public static void loadManualLoginPassports(final Context context, final int type, ICallback<List<PassportInfo>> callback) {
        // type is captured as final so the anonymous Callable can pass it to
        // loadManualLoginPassport. The list result reaches the callback through UICallback.wrap.
        Callable<List<PassportInfo>> callable = new Callable<List<PassportInfo>>() {
            @Override
            public List<PassportInfo> call() throws Exception {
                return runInBackground();
            }

            public List<PassportInfo> runInBackground() throws Exception {
                return BDPlatformPassportContext.getInstance().loadManualLoginPassport(context, type);
            }
        };
        AsyncCall<List<PassportInfo>> asyncCall = new AsyncCall<>(callable, UICallback.wrap(callback));
        asyncCall.execute();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 绑定手机大流程辅助方法
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static BindPhoneUser getBindPhoneUser(Context context) {
        // Returns null both when nobody is logged in and when the current user is a guest. A
        // non-null result therefore always comes from a non-guest login user.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return null;
        }

        if (loginUser.isGuest()) {
            return null;
        }

        return BindPhoneUser.fromLoginUser(loginUser);
    }

    /**
     * 发送 PhoneSecurity 请求（异步），结果通过 callback 返回；没有 accessToken 时返回 false
     */
    public static boolean sendPhoneSecurity(Context context, String phoneNo, ICallback<Void> callback) {
        // The token is read from the passport context on each call. When it is empty or null, the
        // method returns false, sends nothing and never invokes the callback, so callers must
        // check the return value.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        PhoneSecurityCoder request = PhoneSecurityCoder.create(context, accessToken, phoneNo);
        // No TaskExecutor and no handle are involved here. The coder goes straight to
        // ProtocolClient, and the caller sees the outcome only through the callback.
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    /**
     * 提交手机号和验证码（异步），结果通过 callback 返回；没有 accessToken 时返回 false
     */
    public static boolean submitPhoneCode(Context context, String phoneNo, String phoneCode, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Sends the phone number with its code. The overloads used by submitPhoneVerify and
        // submitPhoneVerifyFull add a masked number and then a security token to these.
        PhoneSecurityCoder2 request = PhoneSecurityCoder2.create(context, accessToken, phoneNo, phoneCode);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 绑定手机流程
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean fetchSecurityInfo(Context context, ICallback<SecurityInfo> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Uses the same token guard as the phone-binding helpers. fetchSecurityInfoAlt below
        // repeats these steps with SecurityInfoFetchAltCoder, and both callbacks are typed to
        // SecurityInfo.
        SecurityInfoFetchCoder request = SecurityInfoFetchCoder.create(context, accessToken);
        ProtocolClient.getInstance().send(request, UICallback.<SecurityInfo>wrap(callback));
        return true;
    }

    /**
     * checkSecurityCode and verifySecurityCode both send a code with the stored token, but through
     * different coders: SecurityCodeCheckCoder here and SecurityCodeVerifyCoder below.
     */
    public static boolean checkSecurityCode(Context context, String securityCode, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        SecurityCodeCheckCoder request = SecurityCodeCheckCoder.create(context, accessToken, securityCode);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    /**
     * 发送 PhoneSecurity ，结果通过 callback 返回
     */
    public static boolean sendSecurityType1(Context context, String phoneNo, String securityType, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // sendPhoneSecurity, sendSecurityType1 and sendSecurityType2 all build a
        // PhoneSecurityCoder. Type 1 adds a security type string chosen by the caller, and type 2
        // adds a security token.
        PhoneSecurityCoder request = PhoneSecurityCoder.createSecurityType1(context, accessToken, phoneNo, securityType);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    /**
     * 获取安全信息
     */
    public static boolean fetchSecurityInfoAlt(Context context, ICallback<SecurityInfo> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        SecurityInfoFetchAltCoder request = SecurityInfoFetchAltCoder.create(context, accessToken);
        ProtocolClient.getInstance().send(request, UICallback.<SecurityInfo>wrap(callback));
        return true;
    }

    /**
     * 校验验证码
     */
    public static boolean verifySecurityCode(Context context, String securityCode, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        SecurityCodeVerifyCoder request = SecurityCodeVerifyCoder.create(context, accessToken, securityCode);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }


    /**
     * 发送 PhoneSecurity ，结果通过 callback 返回
     */
    public static boolean sendSecurityType2(Context context, String phoneNo, String securityToken, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        PhoneSecurityCoder request = PhoneSecurityCoder.createSecurityType2(context, accessToken, phoneNo, securityToken);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }


    /**
     * 提交验证手机号验证码
     */
    public static boolean submitPhoneVerify(Context context, String phoneNo, String phoneCode,
                                            String maskedMobileNo, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Adds the masked mobile number to the phone and code. submitPhoneVerifyFull passes a
        // security token on top of these three.
        PhoneSecurityCoder2 request = PhoneSecurityCoder2.create(context, accessToken, phoneNo,
                phoneCode, maskedMobileNo);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    /**
     * 新绑定手机号
     */
    public static boolean submitPhoneVerifyFull(Context context, String phoneNo, String phoneCode, String maskedMobileNo, String securityToken, ICallback<Void> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        PhoneSecurityCoder2 request = PhoneSecurityCoder2.create(context, accessToken, phoneNo,
                phoneCode, maskedMobileNo, securityToken);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }


    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 修改密码大流程辅助方法
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 发送 changePassword 请求（异步），结果通过 callback 返回；没有 accessToken 时返回 false
     */
    public static boolean changePassword(Context context, String oldPassword, String newPassword, ICallback<Void> callback) {
        // Returns false without sending when no token is stored. Otherwise both passwords go into
        // one ChangePasswordRequest, and the outcome reaches the wrapped callback.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        ChangePasswordRequest request = ChangePasswordRequest.create(context, accessToken,
                oldPassword, newPassword);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    public static ModifyPasswordUser getModifyPasswordUser() {
        // Mirrors getBindPhoneUser: returns null for no user or a guest, and otherwise a
        // ModifyPasswordUser built from the login user.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return null;
        }

        if (loginUser.isGuest()) {
            return null;
        }

        return ModifyPasswordUser.fromLoginUser(loginUser);
    }

    /**
     * 是否有电话号码
     */
    public static boolean hasPhoneNum(Context context) {
        // No login user counts as having no phone number.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        }
        return loginUser.hasPhoneNum();
    }


    /**
     * 绑定用户名
     */
    public static boolean bindUserName(Context context, String username, ICallback<Void> callback) {
        // The three guards run in order: a login user must exist, it must be a guest, and the
        // context must hold a token. Any failing guard returns false without sending, so a
        // non-guest account can never reach this request.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        }

        if (!loginUser.isGuest()) {
            return false;
        }

        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        BindUserNameCoder request =
                BindUserNameCoder.createBind(context, accessToken, username);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    /**
     * Skips the user and guest checks of bindUserName and uses the token passed by the caller
     * instead of the stored one. Only an empty or null token stops it.
     */
    public static boolean rebindUserName(Context context, String username, String accessToken, ICallback<Void> callback) {
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        BindUserNameCoder request = BindUserNameCoder.createRebind(context, accessToken, username);
        ProtocolClient.getInstance().send(request, UICallback.<Void>wrap(callback));
        return true;
    }

    public static boolean bindAccount(Context context, String bindUserName, String bindCode, String password,
                                      ICallback<Object> callback) {
        // Uses the same guest-only guards as bindUserName, so an account that is already a regular
        // user gets false and no request.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return false;
        }

        if (!loginUser.isGuest()) {
            return false;
        }

        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        AccountBindCoder request = AccountBindCoder.create(context, accessToken, bindUserName,
                bindCode, password);
        ProtocolClient.getInstance().send(request, UICallback.<Object>wrap(callback));
        return true;
    }

    /**
     * 使用传入的 accessToken 绑定账户
     */
    public static boolean bindAccountNoUpdate(Context context, String bindUserName, String bindCode,
                                              String password, String accessToken, ICallback<Object> callback) {
        // Like rebindUserName, it uses the caller's token and skips the guest check. The coder
        // comes from createNoUpdate rather than create.
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        AccountBindCoder request = AccountBindCoder.createNoUpdate(context, accessToken, bindUserName,
                bindCode, password);
        ProtocolClient.getInstance().send(request, UICallback.<Object>wrap(callback));
        return true;
    }

    public static LoginTask fetchAuthStatus(Context context, String accessToken, String step,
                                            ICallback<RealNameAuthInfo> callback) {
        // Real-name status, real-name submission and the update check reuse the login task
        // pipeline with typed callbacks. The two real-name calls take their token from the caller
        // rather than from the passport context.
        AuthStatusRequest request = AuthStatusRequest.create(context, accessToken, step);
        CallbackWrapper<RealNameAuthInfo> wrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    public static LoginTask checkGameUpdate(Context context,
                                            ICallback<GameUpdateModel> callback) {
        // Needs no token at all; the request is built from the context alone.
        GameUpdateRequest request = GameUpdateRequest.create(context);
        CallbackWrapper<GameUpdateModel> wrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    public static LoginTask submitRealNameAuth(Context context, String accesstoken, String name,
                                               String idcard, ICallback<RealNameAuthInfo> callback) {
        RealNameAuthRequest request = RealNameAuthRequest.create(context, accesstoken, name,
                idcard);
        CallbackWrapper<RealNameAuthInfo> wrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    public static void checkPassportExist(final Context context, final int type, ICallback<Boolean> callback) {
        // Asks the passport context, through AsyncCall, whether a stored passport of the given
        // type exists. The Boolean answer goes to the wrapped callback.
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return runInBackground();
            }

            public Boolean runInBackground() throws Exception {
                return BDPlatformPassportContext.getInstance().existPassport(context, type);
            }
        };
        AsyncCall<Boolean> asyncCall = new AsyncCall<>(callable, UICallback.wrap(callback));
        asyncCall.execute();
    }

    public static void getUserPasswordUrl(Context context, int type, ICallback<String> callback) {
        // A new AccountConfigProvider is created for each call. Only the application context, not
        // the caller's possibly short-lived one, is handed to it.
        AccountConfigProvider accountConfigProvider = new AccountConfigProvider();
        accountConfigProvider.fetchUserPasswordUrl(context.getApplicationContext(), type, UICallback.wrap(callback));
    }

    public static void getUserCssUrl(Context context, ICallback<String> callback) {
        AccountConfigProvider accountConfigProvider = new AccountConfigProvider();
        accountConfigProvider.fetchUserCssUrl(context.getApplicationContext(), UICallback.wrap(callback));
    }

    private static void clearAutoLoginSign(Context context) {
        // With no login user it returns quietly. Otherwise it blanks the sign on the user's
        // auto-login token and passes that same user back to saveLoginUser.
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        if (loginUser == null) {
            return;
        }
        loginUser.getAutoLoginToken().setSign("");
        BDPlatformPassportContext.getInstance().saveLoginUser(context, loginUser);
    }

    public static void clearAutoLoginSignAsync(final Context context, ICallback<Void> callback) {
        // Runs clearAutoLoginSign inside AsyncCall. The caller's callback is wrapped with
        // UICallback, unlike deletePassportAsync and saveLoginUserAsync, which pass null.
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                clearAutoLoginSign(context);
                return null;
            }
        };
        AsyncCall<Void> asyncCall = new AsyncCall<>(callable, UICallback.wrap(callback));
        asyncCall.execute();
    }

    public static void saveLoginUserAsync(final Context context, final LoginUser loginUser) {
        // loginUser is captured by reference. Changes made to the same object before the Callable
        // runs are what gets saved.
        Callable<Void> callable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return runInBackground();
            }

            public Void runInBackground() throws Exception {
                BDPlatformPassportContext.getInstance().saveLoginUser(context, loginUser);
                return null;
            }
        };
        AsyncCall<Void> asyncCall = new AsyncCall<>(callable, null);
        asyncCall.execute();
    }

    public static void getRegisterUrl(Context context, ICallback<String> callback) {
        // Unlike getUserPasswordUrl and getUserCssUrl, this passes the caller's context and
        // callback as given, with no getApplicationContext and no UICallback.wrap.
        AccountConfigProvider accountConfigProvider = new AccountConfigProvider();
        accountConfigProvider.fetchRegisterUrl(context, callback);
    }

    /**
     * 游客登录
     */
    public static LoginTask guestAutoLogin(Context context, ICallback<Object> callback) {
        // Needs no credentials; GuestAutoLoginRequest is built from the context alone.
        GuestAutoLoginRequest loginRequest = GuestAutoLoginRequest.create(context);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                loginRequest, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }


    /**
     * 账号密码登录（密码登录）
     */
    public static LoginTask loginByPassword(final Context context, String userName, String password, String verCode,
                                            ICallback<Object> callback) {
        // verCode travels with the name and password in PasswordLoginCoder. This is a different
        // coder from the PasswordLoginRequest that loginWithPassword uses.
        final PasswordLoginCoder passwordLoginCoder =
                PasswordLoginCoder.create(context, userName, password, verCode);

        CallbackWrapper<Object> callbackWrapper = CallbackWrapper
                .create(context, passwordLoginCoder, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    /**
     * 手机验证码登录（快捷登录）
     */
    public static LoginTask loginByPhoneCode(final Context context, String phone, String code, ICallback<Object> callback) {
        // Runs PhoneCodeLoginTask without consulting the stored token. loginByMobileCode and
        // loginByPhone below take the same phone-and-code pair through other coders.
        PhoneCodeLoginTask phoneCodeLogin = PhoneCodeLoginTask.create(context, phone, code);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context, phoneCodeLogin, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }


    public static boolean loginByMobileCode(final Context context, String mobile, String code, ICallback<Object> callback) {
        // Returns false and starts nothing when no token is stored. When it does start, the
        // executor is not kept and only true is returned, so the caller gets no LoginTask handle.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }
        MobileCodeLoginCoder coder = MobileCodeLoginCoder.create(context, accessToken, mobile, code);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context, coder, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return true;
    }

    public static boolean loginByPhone(final Context context, String mobile, String code, ICallback<Object> callback) {
        // Needs no stored token and always returns true once the executor has started; the result
        // arrives only through the callback.
        PhoneLoginRequest request = PhoneLoginRequest.create(context, mobile, code);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return true;
    }

    public static boolean bindMobileCode(final Context context, String mobile, String code, ICallback<Object> callback) {
        // The stored token is the last factory argument, after mobile and code, and the method
        // returns true in every case.
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        MobileCodeBindCoder coder = MobileCodeBindCoder.create(context, mobile, code, accessToken);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context, coder, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return true;
    }


    public static boolean loginByAccessTokenPassword(final Context context, final String name, final String password, ICallback<Object> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // loginByAccessTokenPassword and loginByPasswordV2 share the guard and the inputs. They
        // differ only in coder: AccessTokenPasswordLoginCoder here, PasswordLoginCoder2 in the
        // next method.
        AccessTokenPasswordLoginCoder coder = AccessTokenPasswordLoginCoder.create(context, accessToken, name, password);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context, coder, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return true;
    }

    public static boolean loginByPasswordV2(final Context context, final String name, final String password, ICallback<Object> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        PasswordLoginCoder2 coder = PasswordLoginCoder2.create(context, accessToken, name, password);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context, coder, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return true;
    }

    public static boolean loginByAccessTokenBduss(Context context, String userName, String bduss,
                                                  ICallback<Object> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // Combines the stored token with a user name and bduss. loginWithBduss at the top sends a
        // similar pair with no stored token involved.
        AccessTokenBdussLoginRequest request = AccessTokenBdussLoginRequest.create(context, accessToken, userName, bduss);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                request, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return true;
    }

    public static boolean loginByOpenApi(Context context, String authToken,
                                         ICallback<Object> callback) {
        String accessToken = BDPlatformPassportContext.getInstance().getAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            return false;
        }

        // The authToken from the caller and the stored access token both go into
        // OpenApiLoginCoder. A missing stored token returns false before any task exists.
        OpenApiLoginCoder openApiLoginCoder = OpenApiLoginCoder.create(context, accessToken, authToken);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context, openApiLoginCoder, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return true;
    }

    /**
     * 绑定手机
     */
    public static boolean bindMobile(Context context, String mobile, String code,
                                     ICallback<Void> callback) {
        String accessToken = "";
        MobileBindCoder coder = MobileBindCoder.create(context,
                accessToken, mobile, code);
        ProtocolClient.getInstance().send(coder, UICallback.<Void>wrap(callback));
        return true;
    }

    /**
     * 第三方登录
     */
    public static LoginTask loginByThirdParty(Context context, String type, String accessToken,
                                              ICallback<Object> callback) {
        // Builds ThirdPartyLoginTask from the type and the caller's access token; the stored token
        // is not read here.
        ThirdPartyLoginTask thirdPartyLoginCoder = ThirdPartyLoginTask.create(context, type, accessToken);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                thirdPartyLoginCoder, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    public static LoginTask loginByCode(Context context, String code, ICallback<Object> callback) {
        // loginByCode and loginByAuthCode each take a single code string but build different
        // coders: CodeLoginRequest here, AuthCodeLoginCoder in the next method.
        CodeLoginRequest accountLoginRequest = CodeLoginRequest.create(context, code);
        CallbackWrapper<Object> callbackWrapper = CallbackWrapper.create(context,
                accountLoginRequest, callback);
        TaskExecutor executor = new TaskExecutor(context, callbackWrapper);
        executor.start();
        return executor;
    }

    public static LoginTask loginByAuthCode(Context context, String code, ICallback<Object> callback) {
        AuthCodeLoginCoder loginCoder = AuthCodeLoginCoder.create(context, code);
        CallbackWrapper<Object> wrapper = CallbackWrapper.create(context, loginCoder, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    /**
     * 云游戏 accessToken 登录
     */
    public static LoginTask loginCloudGameAccessToken(Context context, String bdsToken, ICallback<Object> callback) {
        // The cloud-game and bot-game logins each build a coder from a single token through its
        // newInstance factory. loginCloudGameCuid below does the same from a cuid string.
        CloudGameAccessTokenLoginCoder loginCoder = CloudGameAccessTokenLoginCoder.newInstance(context, bdsToken);
        CallbackWrapper<Object> wrapper = CallbackWrapper.create(context, loginCoder, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    /**
     * bot游戏登录
     */
    public static LoginTask loginBotGameAccessToken(Context context, String botToken, ICallback<Object> callback) {
        BotGameAccessTokenLoginCoder loginCoder = BotGameAccessTokenLoginCoder.newInstance(context, botToken);
        CallbackWrapper<Object> wrapper = CallbackWrapper.create(context, loginCoder, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    public static LoginTask fetchOpenApiAccessToken(Context context, String rtoken, ICallback<Object> callback) {
        // The rtoken goes straight into OpenApiAccessTokenRequest without any stored-token check,
        // and the result reaches the callback as an untyped Object.
        OpenApiAccessTokenRequest request = OpenApiAccessTokenRequest.create(context, rtoken);
        CallbackWrapper<Object> wrapper = CallbackWrapper.create(context, request, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    public static LoginTask loginCloudGameCuid(final Context context, final String cuid, final ICallback<Object> callback) {
        CloudGameCuidLoginCoder coder = CloudGameCuidLoginCoder.newInstance(context, cuid);
        CallbackWrapper<Object> wrapper = CallbackWrapper.create(context, coder, callback);
        TaskExecutor executor = new TaskExecutor(context, wrapper);
        executor.start();
        return executor;
    }

    /**
     * Registers a user name and password for the signed-in guest: the guest's account is bound to
     * them (AccountBindCoder, act 0x16), with the verify code the form asked for, if any.
     */
    public static boolean registerByUsername(Context context, String userName, String password,
                                             String verifyCode, ICallback<Object> callback) {
        // The arguments are reordered to match bindAccount: userName becomes bindUserName,
        // verifyCode becomes bindCode, and password moves to third place. bindAccount's guest and
        // token guards therefore decide the return value.
        return bindAccount(context, userName, verifyCode, password, callback);
    }

    /**
     * Overload for forms without a verify code; an empty string is passed in its place.
     */
    public static boolean registerByUsername(Context context, String userName, String password,
                                             ICallback<Object> callback) {
        return registerByUsername(context, userName, password, "", callback);
    }

    /** Signs in the user of the passport web session by name, with that session's BDUSS. */
    public static LoginTask loginWithUsername(Context context, String userName, ICallback<Object> callback) {
        // Reads the session value under the key bduss at call time and then behaves exactly like
        // loginWithBduss. This is the only place in the class that calls into SapiAccountManager.
        return loginWithBduss(context, userName,
                com.baidu.sapi2.SapiAccountManager.getInstance().getSession("bduss"), callback);
    }
}
