// Stand-in for the passport web sign-in SDK (com.baidu.sapi2): only the members the passport
// screens call. The web sign-in pages are not rebuilt: every web login or register here ends in
// onFailure, and no session is ever held.
package com.baidu.sapi2;

public class SapiAccountManager {

    /** The account service: captcha keys come with a web sign-in, so there is none here. */
    public static class SapiAccountService {
        public String getCaptchaKey() {
            return null;
        }
    }

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private final SapiAccountService accountService = new SapiAccountService();

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public SapiAccount getSession() {
        return null;
    }

    public String getSession(String key) {
        return null;
    }

    public SapiAccountService getAccountService() {
        return accountService;
    }
}
