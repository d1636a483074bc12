// Stand-in for the cloud agent app (package com.mivevia.agent) that runs beside the game on the
// provider's cloud phone and relays custom data between the game and the user's client. The game
// binds its service by the action "com.mivevia.cloudapi.serviceapi" and talks to it through
// IMiveviaCloudServiceApi. The user's client is not here: what the game sends to it is kept in order,
// and sendFromClient() hands a client message to the callback the game registered.
package com.mivevia.agent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.mivevia.cloudapi.IMiveviaCloudClientCallback;
import com.mivevia.cloudapi.IMiveviaCloudServiceApi;

import java.util.ArrayList;
import java.util.List;

public class CloudApiService extends Service {
    /** Messages the game sent to the user's client, in order. */
    public final List<String> sentToClient = new ArrayList<>();
    private IMiveviaCloudClientCallback callback;

    private final IMiveviaCloudServiceApi.Stub api = new IMiveviaCloudServiceApi.Stub() {
        @Override
        public void sendMsgToUserClient(String message) {
            sentToClient.add(message);
        }

        @Override
        public void registerCallback(IMiveviaCloudClientCallback cb) {
            callback = cb;
        }
    };

    public void sendFromClient(String message) throws RemoteException {
        callback.onReceiveMsgFromClient(message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return api;
    }
}
