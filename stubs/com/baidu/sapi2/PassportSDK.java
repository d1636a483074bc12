// Stand-in for the passport web sign-in SDK (com.baidu.sapi2): only the members the passport
// screens call. The web sign-in pages are not rebuilt: every web login or register here ends in
// onFailure, and no session is ever held.
package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.dto.WebRegDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class PassportSDK {

    public static final int ERROR_NOT_AVAILABLE = -301;
    private static final PassportSDK INSTANCE = new PassportSDK();

    public static PassportSDK getInstance() {
        return INSTANCE;
    }

    public void startLogin(Context context, WebAuthListener listener, WebLoginDTO dto) {
        fail(listener);
    }

    public void startHorizontalScreenLogin(Context context, WebAuthListener listener, WebLoginDTO dto) {
        fail(listener);
    }

    public void startRegister(WebAuthListener listener, WebRegDTO dto) {
        fail(listener);
    }

    private static void fail(final WebAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebAuthResult result = new WebAuthResult();
                result.setResultCode(ERROR_NOT_AVAILABLE);
                result.setResultMsg("web sign-in is not available");
                listener.onFailure(result);
            }
        });
    }
}
