/*
 * Connects a game process to an agent service and relays string-keyed maps both ways as JSON. init
 * binds to the service asynchronously. When the connection arrives, the service proxy is stored
 * and mCloudClientCallback is registered, so the service can push messages back. Outgoing maps are
 * serialized and sent only while that proxy is non-null. Incoming strings are parsed into a map
 * and handed to whatever listener is set at that moment. isCloudPhoneEnvironment is independent of
 * the binding and asks an external command instead.
 */
package com.mivevia.gamesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mivevia.cloudapi.IMiveviaCloudClientCallback;
import com.mivevia.cloudapi.IMiveviaCloudServiceApi;
import com.mivevia.gamesdk.listener.MiveviaGameSDKListener;
import com.mivevia.gamesdk.util.GsonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

class MiveviaCloudServiceManager {
    private static final String TAG = "Halvard";
    private Context mContext;
    private IMiveviaCloudServiceApi mIMiveviaCloudServiceApi;
    // 当接受到来自客户端的自定义信息后，调用此监听器的处理回调
    private MiveviaGameSDKListener mListener;

    public MiveviaCloudServiceManager(Context context) {
        mContext = context;
    }

    public void init() {
        Intent intent = new Intent();
        intent.setPackage("com.mivevia.agent");
        intent.setAction("com.mivevia.cloudapi.serviceapi");
        // Binding completes later, in ConnectCallBack. Until then the proxy field is null, so
        // sends made in the meantime are dropped without error.
        mContext.bindService(intent, new ConnectCallBack(), Context.BIND_AUTO_CREATE);
        Log.d(TAG, "Bind service intent sent!");
    }

    public static boolean isCloudPhoneEnvironment() {
        boolean res = false;
        try {
            // Only a first output line of exactly "yes" gives true. No output, other text, or any
            // exception, such as the command not existing, gives false.
            Process process = Runtime.getRuntime().exec("is_mivevia_cloud_env");
            if (process != null) {
                // 读取命令的输出
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String result = reader.readLine(); // 读取一行结果
                // 关闭资源
                reader.close();
                process.destroy();

                if ("yes".equals(result)) {
                    res = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to check cloud phone env", e);
        }

        return res;
    }

    // 应用层调用来发送数据到客户端
    public void sendCustomDataToClient(Map<String, String> map) {
        try {
            String jsonData = GsonUtil.toJson(map);
            // Null before the first connection and after a disconnect, in which case the message
            // is silently discarded.
            if (mIMiveviaCloudServiceApi != null) {
                mIMiveviaCloudServiceApi.sendMsgToUserClient(jsonData);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Call sendMessageToDevice failed.", e);
        }
    }

    // 注册监听器，当从客户端接受到发送自定义数据时调用此监听器来做进一步处理
    public void setListenerForReceiveCustomDataFromClient(MiveviaGameSDKListener listener) {
        mListener = listener;
    }

    // 收到来自客户端的消息后，解析为Map并转发给监听器
    private final IMiveviaCloudClientCallback.Stub mCloudClientCallback =
            new IMiveviaCloudClientCallback.Stub() {

        // When the service calls in from another process, this runs on a Binder thread, not the
        // main thread.
        @Override
        public void onReceiveMsgFromClient(String msg) {
            Log.d(TAG, "Receive something [" + msg + "]");
            // Without a listener, the message is only logged and never parsed.
            if (mListener != null) {
                Map<String, String> map = GsonUtil.fromJsonToMap(msg);
                mListener.onReceiveCustomData(map);
            }
        }
    };

    // 当服务连接成功后，通过这个类来获取从agent中的服务api
    class ConnectCallBack implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Wraps the service's binder in a Proxy and registers the callback right away. If
            // registration fails, sending still works, but no messages come back.
            mIMiveviaCloudServiceApi = IMiveviaCloudServiceApi.Stub.asInterface(binder);
            try {
                mIMiveviaCloudServiceApi.registerCallback(mCloudClientCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Fail to register callbacks in MiveviaCloudService", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Sends are dropped from here until the system reconnects and onServiceConnected runs
            // again, which also registers the callback again.
            mIMiveviaCloudServiceApi = null;
        }
    }
}
