/*
 * A JUnit rule that gives each test a new PassportServer, points ProtocolConfig at its URL and
 * runs BDPlatformSDK.init before the test body. The server is stopped afterwards. await drives
 * asynchronous SDK calls to completion by running the main looper until a Result callback has been
 * called. Result is the callback type the tests pass to the SDK.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.platformsdk.account.BDPlatformPassportContext;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.server.PassportServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the passport stand-in on loopback, points ProtocolConfig at it and runs the SDK's init.
 */
public class PassportStandInRule extends ExternalResource {

    public PassportServer server;
    public Context context;

    @Override
    protected void before() throws Exception {
        server = new PassportServer();
        ProtocolConfig.setServerUrl(server.getUrl());
        context = RuntimeEnvironment.getApplication();
        // Clears any login state held by the passport context, so no user is carried over from an
        // earlier test.
        BDPlatformPassportContext.getInstance().setLoginStateInvalid(context);
        init();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public void init() {
        Result<Void> init = new Result<Void>();
        BDPlatformSDK.getInstance().init(context, 1, "localappkey", init);
        // A non-zero result code fails the test before its body runs.
        assertEquals(0, await(init).code);
    }

    /** Runs the main looper until the callback has been called. */
    public static <T> Result<T> await(Result<T> result) {
        // Gives a callback up to 10 seconds before the "no answer" failure.
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the server's threads time to answer between looper runs.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("no answer", result.done);
        return result;
    }

    public static class Result<T> implements ICallback<T> {
        /**
         * volatile because onCallback may run on a thread other than the one polling in await.
         */
        public volatile boolean done;
        public int code;
        public String desc;
        public T data;

        @Override
        public void onCallback(int resultCode, String resultDesc, T extraData) {
            code = resultCode;
            desc = resultDesc;
            data = extraData;
            // done is written last, so once await sees it, the volatile write guarantees code,
            // desc and data are visible too.
            done = true;
        }
    }
}
