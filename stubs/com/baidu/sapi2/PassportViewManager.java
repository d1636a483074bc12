// Stand-in for the passport web sign-in SDK (com.baidu.sapi2): only the members the passport
// screens call. The web sign-in pages are not rebuilt: every web login or register here ends in
// onFailure, and no session is ever held.
package com.baidu.sapi2;

import com.baidu.sapi2.callback.TitleBtnCallback;

public class PassportViewManager {

    public static class TitleViewModule {
    }

    private static final PassportViewManager INSTANCE = new PassportViewManager();

    public static PassportViewManager getInstance() {
        return INSTANCE;
    }

    public void configTitle(TitleViewModule module) {
        // The web pages' title bar is not shown here.
    }

    public void setTitleBtnCallback(TitleBtnCallback callback) {
        // No title bar, so no title buttons to report.
    }
}
