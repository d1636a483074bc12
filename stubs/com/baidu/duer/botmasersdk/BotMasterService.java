// Stand-in for the bot master service of the device's voice assistant (another app on a real
// device). The bot SDK finds it by the action "com.baidu.duer.bot.communication" and this class name,
// binds it and talks to it with Messengers. It answers the register handshake: what 1 brings botId,
// random1, signature1 = md5(random1 + key) and random2; when the bot is known and signature1 checks
// out with its key, it answers what 2 with signature2 = md5(random2 + key), else with none. Local
// license verification (what 3) always refuses. It keeps every other message the app sends, and
// push() sends a directive (513-522) to the app.
package com.baidu.duer.botmasersdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BotMasterService extends Service {
    /** Keys of the bots the voice assistant knows, by bot id; none until one is added. */
    private final Map<String, String> botKeys = new HashMap<>();
    /** Messages the app sent besides the handshake, in order, as what and data. */
    public final List<Message> received = new ArrayList<>();
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            client = msg.replyTo;
            Bundle data = msg.getData();
            Bundle reply = new Bundle();
            if (msg.what == 1) {
                String key = botKeys.get(data.getString("botId"));
                if (key != null && md5(data.getString("random1") + key).equals(data.getString("signature1"))) {
                    reply.putString("signature2", md5(data.getString("random2") + key));
                }
                push(2, reply);
            } else if (msg.what == 3) {
                reply.putBoolean("localVerifyResult", false);
                push(4, reply);
            } else {
                Message copy = Message.obtain(null, msg.what);
                copy.setData(new Bundle(data));
                received.add(copy);
            }
        }
    });

    public void addBot(String botId, String key) {
        botKeys.put(botId, key);
    }

    /** Sends a message to the app that last wrote to this service. */
    public void push(int what, Bundle data) {
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        try {
            client.send(msg);
        } catch (RemoteException e) {
            client = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
