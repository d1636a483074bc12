// Stand-in for the WeChat/QQ sign-in and pay plugin (com.baidu.platformsdk.wxpay), which the
// SDK downloads and loads at run time: only the members the login screens call.
package com.baidu.platformsdk.wxpay;

public interface IAuthCallback {
    void onCallback(int resultCode, String resultDesc, String authCode, String token);
}
