// Stand-in for the passport web sign-in SDK (com.baidu.sapi2): only the members the passport
// screens call. The web sign-in pages are not rebuilt: every web login or register here ends in
// onFailure, and no session is ever held.
package com.baidu.sapi2;

import com.baidu.sapi2.dto.PassNameValuePair;

public class SapiWebView {
    public static final PassNameValuePair EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN =
            new PassNameValuePair("sms_login_show_social_login", "1");
}
