/*
 * Runs the cloud game bridge as if on a cloud phone. A flag file named by MIVEVIA_CLOUD_ENV_FLAG
 * makes the environment probe answer yes, and a CloudApiService bound under the agent's component
 * name records what is sent to the client. Data from the client is injected with sendFromClient.
 * Each test resets the CloudGameSDK and BotSdk singletons first, and the flag file is removed
 * afterwards. The second test shows BotSdk registration carried over the bridge, with the client
 * answering the challenge.
 */
package com.baidu.duer.botsdk.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.baidu.duer.botsdk.BotSdk;
import com.baidu.duer.botsdk.util.SignatureUtils;
import com.baidu.platformsdk.account.botgame.BotMessageListener;
import com.google.gson.Gson;
import com.mivevia.agent.CloudApiService;
import com.mivevia.gamesdk.util.GsonUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The cloud game bridge on a cloud phone whose agent (stand-in) relays data to the user's client. */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSDKTest {
    private Application app;
    private CloudApiService agent;
    private File cloudPhone;

    @Before
    public void enterCloudPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clear(null, CloudGameSDK.class, "instance");
        clear(BotSdk.getInstance(), BotSdk.class, "msdkImpl");
        // The probe command (stubs/bin) answers "yes" while this file exists.
        cloudPhone = new File(System.getenv("MIVEVIA_CLOUD_ENV_FLAG"));
        // createNewFile returns false when the file is already there, and the exists() check
        // accepts that case.
        assertTrue(cloudPhone.createNewFile() || cloudPhone.exists());
        agent = Robolectric.setupService(CloudApiService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.mivevia.agent", CloudApiService.class.getName()), agent.onBind(new Intent()));
    }

    @After
    public void leaveCloudPhone() throws Exception {
        // Removing the flag keeps later tests from seeing a cloud phone.
        cloudPhone.delete();
        clear(null, CloudGameSDK.class, "instance");
    }

    private static void clear(Object owner, Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(owner, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendsCustomDataToTheClientAndReceivesTheClientsData() throws Exception {
        CloudGameSDK sdk = CloudGameSDK.getInstance(app);
        // Lets binding work queued by getInstance run before the environment is checked.
        idle();
        assertTrue(sdk.isCloudPhoneEnvironment());
        final List<Map<String, String>> received = new ArrayList<>();
        sdk.listenerClient(new IDataReceivedCallback() {
            @Override
            public void onReceive(Map<String, String> map) {
                received.add(map);
            }
        });

        Map<String, String> data = new HashMap<>();
        data.put("score", "42");
        sdk.sendCustomDataToClient(data);
        sdk.requestAuth();
        // sentToClient keeps send order: the custom data first, then the packet from requestAuth.
        assertEquals(data, GsonUtil.fromJsonToMap(agent.sentToClient.get(0)));
        assertEquals(Collections.singletonMap("cloudAppBridetraLogin", "bridetra"),
                GsonUtil.fromJsonToMap(agent.sentToClient.get(1)));

        agent.sendFromClient("{\"score\":\"43\",\"player\":\"p1\"}");
        // No idle() before this check, so data from the client reaches the callback synchronously.
        assertEquals(1, received.size());
        assertEquals("43", received.get(0).get("score"));
        assertEquals("p1", received.get(0).get("player"));
    }

    @Test
    public void theBotSdkRegistersThroughTheBridge() throws Exception {
        BotSdk.getInstance().init(app, 1);
        // Runs the queued work from init before register is called.
        idle();
        BotSdk.getInstance().register(BotMessageListener.getInstance(), "bot-1", "r1",
                SignatureUtils.sign("r1", "key-1"), "r2", SignatureUtils.sign("r2", "key-1"));

        // The register message is JSON under "cloud_bot_message", and the register request inside
        // it sits under key "1".
        Map<String, String> packet = GsonUtil.fromJsonToMap(agent.sentToClient.get(0));
        JSONObject message = new JSONObject(packet.get("cloud_bot_message"));
        JSONObject register = new JSONObject(message.getString("1"));
        assertEquals("bot-1", register.getString("botId"));
        assertEquals(SignatureUtils.sign("r1", "key-1"), register.getString("signature1"));

        // The client's master answers with the second signature.
        Map<String, String> answer = Collections.singletonMap("2",
                "{\"signature2\":\"" + SignatureUtils.sign(register.getString("random2"), "key-1") + "\"}");
        agent.sendFromClient(new Gson().toJson(answer));
        idle();
        assertTrue(BotSdk.getInstance().isRegister());
    }
}
