package com.bridetra.platform.single.bdpass;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.platformsdk.LoginActivity;
import com.baidu.platformsdk.PassportStandInRule;
import com.baidu.platformsdk.Screens;
import com.baidu.platformsdk.server.PassportServer;
import com.bridetra.platform.single.callback.IDKSDKCallBack;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The game's login through the bridge: the passport screens, then 7000 with the user's id. */
@RunWith(RobolectricTestRunner.class)
public class BdPassConfigTest {

    @Rule
    public PassportStandInRule passport = new PassportStandInRule();

    @Test
    public void passwordLoginAnswersGameWith7000AndUid() throws Exception {
        PassportServer.Account alice = passport.server.addUser("alice", "secret");
        final String[] answer = new String[1];
        BdPassConfig.getInstance().init((Application) passport.context);
        BdPassConfig.getInstance().showExitDialog(passport.context, new IDKSDKCallBack() {
            @Override
            public void onResponse(String json) {
                answer[0] = json;
            }
        });

        ActivityController<LoginActivity> screen = Screens.awaitLoginActivity();
        Screens.type(screen.get(), "edtAccount", "alice");
        Screens.type(screen.get(), "edtPass", "secret");
        Screens.tap(screen.get(), "btnLogin");
        Screens.awaitFinished(screen);

        JSONObject json = new JSONObject(answer[0]);
        assertEquals(7000, json.getInt("function_code"));
        assertEquals(alice.uid, json.getString("bd_uid"));
    }
}
