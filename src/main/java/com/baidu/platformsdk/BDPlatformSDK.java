package com.baidu.platformsdk;

import android.content.Context;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.account.coder.LoginUser;

/**
 * The SDK's entry for the game: the signed-in user and the login state.
 */
public class BDPlatformSDK {

    private static final BDPlatformSDK INSTANCE = new BDPlatformSDK();

    public static BDPlatformSDK getInstance() {
        return INSTANCE;
    }

    public boolean isLogined(Context context) {
        return BDPlatformPassportContext.getInstance().isLogined();
    }

    public BDPlatformUser getLoginUserInternal(Context context) {
        LoginUser loginUser = BDPlatformPassportContext.getInstance().getLoginUser();
        return loginUser == null ? null : loginUser.toPlatformUser(context);
    }
}
