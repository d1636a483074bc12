/*
 * Builds the binary request for one protocol action and decodes the server's reply into a result
 * code, a description and typed extra data. A subclass sets the action id and encryption type and
 * supplies hooks: onPrepareRequestBody gives the JSON to send, onParseBody turns the decoded reply
 * into extra data, and updateURL may replace the endpoint. onPrepareHttpHeader and
 * onPrepareHttpRequestBody write the request, which is a fixed 64-byte head followed by the
 * encoded body. onParseHttpResponseBody checks the 32-byte reply head, a digest sign and the body,
 * then stores the outcome. applyCallback delivers that outcome, except when the reply asks for an
 * error dialog; then the dialog's callback delivers it later through the callback stored by
 * saveCallBack.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.platformsdk.ActivityInvoker;
import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.BDPlatformSetting;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.analytics.AnalyticsLogger;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.baidu.platformsdk.protocol.crypto.ByteCodec;
import com.baidu.platformsdk.protocol.crypto.ByteCodec2;
import com.baidu.platformsdk.protocol.crypto.CryptoUtils;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.SdkTypeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the type of the extra data that onParseBody puts into result.second and that is handed to
 * the callback together with the result code and description.
 */
public class BaseProtocol<T> {

    /**
     * One charset for the JSON text, the body bytes and the four sign characters, so the sign
     * written into a request and the sign read from a reply are encoded the same way.
     */
    private static final String sCharset = "utf-8";
    /**
     * The encryption type is written into request head byte 34 and read back from reply head byte
     * 0; setEncryptType accepts only these three values.
     */
    public static final int ENCRYPT_RAW = 0;
    public static final int ENCRYPT_GZIP = 1;
    public static final int ENCRYPT_AES = 4;

    /**
     * Request head layout: bytes 0-31 hold the session key, 32-33 hold the short 0x03 big-endian,
     * 34 the encryption type, 35-36 the action id, 37 the sign offset, 38-41 the sign, and 42-45
     * the app id. Every other byte stays zero.
     */
    private static final int REQUEST_HEAD_LENGTH = 64;
    /**
     * Reply head layout as read here: byte 0 is the encryption type, bytes 3-6 a big-endian result
     * code, byte 7 the sign offset, and bytes 8-11 the sign. The body starts at byte 32.
     */
    private static final int RESPONSE_HEAD_LENGTH = 32;
    private static final int SESSION_LENGTH = 32;

    private String baseUrl;
    /**
     * While this is -1, head bytes 35-36 stay zero.
     */
    private short actID = -1;
    /**
     * Copied from ProtocolContext once, in the constructor; -1 leaves head bytes 42-45 zero.
     */
    private int appID = -1;

    private Context appContext;
    /**
     * Stays -1 until setEncryptType runs. With -1, head byte 34 stays zero and encrypt() returns
     * null for any non-empty body.
     */
    private int encryptType = -1;
    protected boolean isShowErrorDialog = false;

    private ProtocolContext protocolContext;
    /**
     * Holds Integer.MIN_VALUE until a setter runs. The error-dialog path also resets it to that
     * value.
     */
    private int resultCode = Integer.MIN_VALUE;
    private String resultDesc;
    private ICallback<T> callback;
    private T extraData;
    /**
     * The last parsed reply JSON. The dialog callback reads it again after the user closes the
     * dialog.
     */
    public JSONObject object;

    /**
     * Only the application context is kept. Later use, including starting the dialog activity,
     * therefore does not depend on the lifetime of the context that was passed in.
     */
    protected BaseProtocol(Context context, String mURL, ProtocolContext mContext) {
        this.baseUrl = mURL;
        this.appContext = context.getApplicationContext();
        this.protocolContext = mContext;
        this.appID = mContext.getAppId();
    }

    /**
     * A null return means no body is sent: assembleHttpRequestBody then returns the 64-byte head
     * alone.
     */
    protected JSONObject onPrepareRequestBody(ProtocolContext mContext) throws JSONException {
        return null;
    }

    /**
     * Contract: return true and put the description into result.first and the extra data into
     * result.second. Return false to fail; result.first then becomes the error description and the
     * code becomes -2.
     */
    protected boolean onParseBody(ProtocolContext mContext,
                                  int resultCode, ProtocolResult<String, T> result,
                                  JSONObject object) {
        return false;
    }

    protected String updateURL() {
        return null;
    }

    /**
     * A non-empty value from updateURL replaces baseUrl for good, so later calls return it even if
     * updateURL then returns null.
     */
    final String getUrl() {
        String newUrl = updateURL();
        if (!TextUtils.isEmpty(newUrl)) {
            baseUrl = newUrl;
        }

        return baseUrl;
    }

    protected final Context getAppContext() {
        return appContext;
    }

    /**
     * The session key fills request head bytes 0-31, so it must be at least 32 bytes long. With no
     * session those bytes stay zero.
     */
    private final byte[] getSessionID() {
        SessionKeys session = this.protocolContext.getSession();
        if (session == null) {
            return null;
        }
        return session.getSessionKey();
    }

    /**
     * Returns the session IV, which serves as the key for both AES-type encryption and decryption.
     * A null here makes trippleDes and decryptTrippleAES throw IllegalArgumentException.
     */
    protected byte[] getAESKey() {
        SessionKeys session = this.protocolContext.getSession();
        if (session == null) {
            return null;
        }
        return session.getSessionIv();
    }

    protected final ProtocolContext getProtocolContext() {
        return protocolContext;
    }

    protected void onPreApplyCallback(int resultCode, String resultDesc, T extraData) {
        Logger.info("BaiduPlatformSDK",
                "ACT:" + actID + ",resultCode:" + resultCode + ",resultDesc:" + resultDesc);
    }

    protected void onPostApplyCallback(int resultCode, String resultDesc, T extraData) {
    }

    /**
     * Must run before the error dialog closes, because the dialog's callback delivers the result
     * to this stored callback and not to the one passed to applyCallback.
     */
    final void saveCallBack(ICallback<T> callback) {
        this.callback = callback;
    }

    /**
     * The hooks run in a fixed order: pre-hook, callback, post-hook. Any exception from them is
     * printed and swallowed, so the caller never sees a failure in delivery.
     */
    final void applyCallback(ICallback<T> callback) {
        try {
            onPreApplyCallback(resultCode, resultDesc, extraData);

            if (callback != null) {
                callback.onCallback(resultCode, resultDesc, extraData);
            }

            onPostApplyCallback(resultCode, resultDesc, extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs; the callback is not invoked for a cancel.
     */
    final void applyCancel(ICallback<T> callback) {
        Logger.info("BaiduPlatformSDK", "request cancel");
    }

    /**
     * extraData is left as it was, so a value from an earlier setResult survives.
     */
    final void setResultError(int resultCode, String resultDesc) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    final void setResult(int resultCode, String resultDesc, T extraData) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
        this.extraData = extraData;
    }

    public final int getResultCode() {
        return resultCode;
    }

    public final String getResultDesc() {
        return resultDesc;
    }

    public final T getExtraData() {
        return extraData;
    }

    protected final void setEncryptType(int encryptType) {
        this.encryptType = encryptType;

        if (encryptType != ENCRYPT_RAW && encryptType != ENCRYPT_GZIP
                && encryptType != ENCRYPT_AES) {
            // The field is written before this check runs.
            throw new java.lang.RuntimeException("unknown et.");
        }
    }

    protected final void setActID(short actID) {
        this.actID = actID;
    }

    short getActID() {
        return this.actID;
    }

    /**
     * The body spans from byte 32 to the end of the data. Any decryption exception, such as a
     * missing session key, becomes null, which the caller reports as a decrypt error.
     */
    private byte[] decrypteBody(byte[] data) {
        int et = decodeServerEncryptType(data);
        try {
            return decrypt(et, data, RESPONSE_HEAD_LENGTH, data.length - RESPONSE_HEAD_LENGTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recomputes the string digest of the body and compares four of its characters with the sign
     * in bytes 8-11, ignoring case. For example, offset 5 compares digest characters 5-8.
     */
    private boolean verifyResponseMd5(byte[] data) {
        try {
            byte[] body = new byte[data.length - RESPONSE_HEAD_LENGTH];
            System.arraycopy(data, RESPONSE_HEAD_LENGTH, body, 0, body.length);
            String md5 = ByteCodec2.encode(body);
            if (md5 == null) {
                return false;
            }
            // This is a signed byte, so a negative offset makes substring throw; the catch below
            // turns that into false.
            int randomSignOffset = (int) data[7];
            if (randomSignOffset + 4 > md5.length()) {
                return false;
            }
            String md5Sub = md5.substring(randomSignOffset, randomSignOffset + 4);
            String md5FromServer = new String(data, 8, 4, sCharset);
            if (md5FromServer.equalsIgnoreCase(md5Sub)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private byte[] decodeBase64(byte[] data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONObject decodeJSON(byte[] data) {
        try {
            return (JSONObject) JsonUtils.parse(data, sCharset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each failure records a code and a description and returns early, so only one outcome is ever
     * stored. The code is -2 for local decoding failures.
     */
    final void onParseHttpResponseBody(byte[] data) {

        if (data.length == 0) {
            setResultError(-2,
                    getNoArgsErrorDesc("receive size error"));
            return;
        }

        // The whole reply is Base64 text; the binary head and body appear only after decoding.
        byte[] decrypteData = decodeBase64(data);
        if (decrypteData == null) {
            setResultError(-2, getNoArgsErrorDesc("decrypt error"));
            return;
        }

        if (decrypteData.length < RESPONSE_HEAD_LENGTH) {
            setResultError(-2,
                    getNoArgsErrorDesc("receive size error"));
            return;
        }

        // Any non-zero head code stops parsing. onResponseHeadResultCode may first clear or log
        // out the login state, and then the description comes from queryLoginResult.
        int headResultCode = decodeHeadResultCode(decrypteData);
        if (onResponseHeadResultCode(headResultCode)) {
            ProtocolResult<Integer, String> result = protocolContext
                    .queryLoginResult(getAppContext(), headResultCode);
            setResultError(result.first, result.second);
            return;
        }

        // A reply that is only a head carries no body. The result fields keep whatever they held
        // before, which is Integer.MIN_VALUE on a fresh instance.
        if (decrypteData.length == RESPONSE_HEAD_LENGTH) {
            return;
        }

        if (!verifyResponseMd5(decrypteData)) {
            setResultError(-2, getNoArgsErrorDesc("checksum error"));
            return;
        }

        byte[] body = decrypteBody(decrypteData);
        if (body == null) {
            setResultError(-2, getNoArgsErrorDesc("decrypt error"));
            return;
        }

        object = decodeJSON(body);
        String objStr = "Post: 下行 : ACT = " + getActID() + (object == null ? "" : object);
        Logger.debug(BaseProtocol.class, objStr);

        Logger.info("ProtocolCoder", "Post: 下行 : ACT = " + getActID() + (object == null ? "" : object));

        if (object == null) {
            setResultError(-2, getNoArgsErrorDesc("json error"));
            return;
        }

        // ResultCode is read as a string and must parse as an int; if it is missing or empty,
        // parsing fails as absent, and if it is not a number, as a format error.
        String resultCode = object.optString("ResultCode", null);
        if (TextUtils.isEmpty(resultCode)) {
            setResultError(-2, getAbsentErrorDesc("ResultCode"));
            return;
        }

        int resultCodeValue;
        try {
            resultCodeValue = Integer.parseInt(resultCode);
        } catch (NumberFormatException e) {
            setResultError(-2, getFormatErrorDesc("ResultCode"));
            return;
        }

        final String opResultDesc = object.optString("Result", null);
        // A non-zero code is logged for analytics and recorded here, but parsing goes on. The
        // onParseBody branch below, or the dialog path, then overwrites this result.
        if (resultCodeValue != 0) {
            Hashtable<String, String> ht = new Hashtable<String, String>();
            ht.put("actid", String.valueOf(getActID()));
            ht.put("msg", object.toString());
            AnalyticsLogger.log("sdkErrV", ht);
            setResultError(resultCodeValue, opResultDesc);
        }

        // A missing or non-numeric ErrorCode makes Integer.parseInt throw NumberFormatException,
        // so errorCodeInt stays -2 and the normal path runs.
        final String errorCode = object.optString("ErrorCode", null);
        int errorCodeInt = -2;
        try {
            errorCodeInt = Integer.parseInt(errorCode);
        } catch (NumberFormatException e) {
        }

        // The server asks for an error dialog to be shown to the user
        if (errorCodeInt == -5000) {

            // The result is cleared first. If any required dialog field below is missing or
            // malformed, the method returns with Integer.MIN_VALUE and an empty description, and
            // no dialog is shown.
            setResultError(Integer.MIN_VALUE, "");

            JSONObject jsonErrObj = object.optJSONObject("ErrorMsg");
            if (jsonErrObj == null) {
                return;
            }

            String content = jsonErrObj.optString("Content", null);
            if (TextUtils.isEmpty(content)) {
                return;
            }

            String first_btn_txt = jsonErrObj.optString("BtnOneMsg", null);
            if (TextUtils.isEmpty(first_btn_txt)) {
                return;
            }

            String first_btn_type = jsonErrObj.optString("BtnOneType", null);
            if (TextUtils.isEmpty(first_btn_type)) {
                return;
            }

            // BtnOneType must be an integer; otherwise no dialog is shown. BtnOneUrl may be absent
            // and is stored as null.
            int firstBtnType = 0;

            try {
                firstBtnType = Integer.parseInt(first_btn_type);
            } catch (NumberFormatException e) {
                return;
            }
            String first_btn_target = jsonErrObj.optString("BtnOneUrl", null);

            // 异常对话框需要显示的信息
            ErrorDialogBean bean = new ErrorDialogBean();
            bean.setContent(content);
            bean.setBtnOneMsg(first_btn_txt);
            bean.setBtnOneType(firstBtnType);
            bean.setBtnOneUrl(first_btn_target);

            // 第二个按钮
            String second_btn_txt = jsonErrObj.optString("BtnTwoMsg", null);
            // The second button is added only when its text is present and its type parses as an
            // integer; otherwise the dialog has only the first button.
            String second_btn_type = "";
            String second_btn_target = "";
            if (!TextUtils.isEmpty(second_btn_txt)) {
                second_btn_type = jsonErrObj.optString("BtnTwoType", null);
                second_btn_target = jsonErrObj.optString("BtnTwoUrl", null);
                if (!TextUtils.isEmpty(second_btn_type)) {
                    try {
                        int second_btnType = Integer.parseInt(second_btn_type);
                        bean.setBtnTwoMsg(second_btn_txt);
                        bean.setBtnTwoType(second_btnType);
                        bean.setBtnTwoUrl(second_btn_target);
                    } catch (NumberFormatException e) {
                    }
                }
            }

            // Set only on the path where the dialog activity is launched.
            isShowErrorDialog = true;

            Logger.debug(BaseProtocol.class, "start show error dialog");
            Intent intent = new Intent(appContext, AssistActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundle_key_error_msg", bean);
            // The invoker is stored statically on AssistActivity and runs when the dialog closes.
            // That is when the stored callback finally gets this request's result.
            AssistActivity.setInvoker(new ActivityInvoker(new ICallback<Object>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, Object extraData) {
                    // 响应用户关闭对话框的结果
                    Logger.debug(BaseProtocol.class, "cannel dialog" + resultDesc);
                    // Only -5001 from the dialog goes on to parse the reply body, as the normal
                    // path does. Any other close result ends with -2 and an empty description.
                    if (resultCode == -5001) {

                        ProtocolResult<String, T> result = new ProtocolResult<String, T>(
                                null, null);

                        if (!onParseBody(protocolContext, resultCodeValue, result, object)) {
                            setResultError(-2, result.first);
                        } else {
                            String desc = "";
                            if (!TextUtils.isEmpty(opResultDesc)) {
                                desc = opResultDesc;
                            } else {
                                desc = result.first;
                            }
                            setResult(resultCodeValue, desc, result.second);
                        }

                    } else {
                        setResultError(-2, "");
                    }

                    // This uses the callback field set by saveCallBack, not a parameter.
                    applyCallback(callback);

                }
            }, ErrorDialogActivity.class));
            appContext.startActivity(intent);
            return;

        }
        // Normal path. onParseBody fills result; on success the server's Result text is preferred,
        // and the hook's own description is used only when Result is empty.
        ProtocolResult<String, T> result = new ProtocolResult<String, T>(null, null);

        if (!onParseBody(protocolContext, resultCodeValue, result, object)) {

            setResultError(-2, result.first);
        } else {
            String descResult = TextUtils.isEmpty(opResultDesc) ? result.first : opResultDesc;

            setResult(resultCodeValue, descResult, result.second);
        }
    }

    /**
     * Picks the decoder from the type in reply byte 0, not from this instance's encryptType. An
     * unknown type returns null, which is reported as a decrypt error.
     */
    private byte[] decrypt(int et, byte[] body, int offset, int len) throws Exception {
        byte[] data = null;
        switch (et) {
            case ENCRYPT_RAW: {
                data = new byte[len];
                System.arraycopy(body, offset, data, 0, len);
            }
            break;
            case ENCRYPT_GZIP: {
                data = decodeGzip(body, offset, len);
            }
            break;
            case ENCRYPT_AES: {
                data = decryptTrippleAES(getAESKey(), body, offset, len);
            }
            break;
            default:
                break;
        }
        return data;
    }

    /**
     * Decompresses in 1 KB chunks, using the compressed length only as the initial buffer size.
     * Any exception yields null.
     */
    private static byte[] decodeGzip(byte[] body, int offset, int len) {
        GZIPInputStream gZipIn = null;
        ByteArrayOutputStream bOut = null;
        try {
            bOut = new ByteArrayOutputStream(len);
            gZipIn = new GZIPInputStream(new ByteArrayInputStream(body, offset, len));
            byte[] buff = new byte[1024];
            int length = 0;
            while ((length = gZipIn.read(buff)) != -1) {
                bOut.write(buff, 0, length);
            }

            return bOut.toByteArray();
        } catch (Exception e) {

        } finally {
            if (gZipIn != null) {
                try {
                    gZipIn.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
        return null;
    }

    /**
     * Copies the body out of the reply buffer before decrypting. A decryption exception is
     * swallowed and returns null.
     */
    private static byte[] decryptTrippleAES(byte[] key, byte[] data, int offset, int len) {
        if (key == null) {
            throw new java.lang.IllegalArgumentException("Invalid Session");
        }

        byte[] c = new byte[len];
        System.arraycopy(data, offset, c, 0, len);

        byte[] ret = null;

        try {
            ret = CryptoUtils.decrypt(key, c);
        } catch (Exception e) {
        }

        return ret;
    }

    private static int decodeServerEncryptType(byte[] data) {
        return (int) data[0];
    }

    /**
     * Reads bytes 3-6 as a big-endian int; for example, 00 00 00 12 gives 18.
     */
    private static int decodeHeadResultCode(byte[] data) {
        byte[] bytes = new byte[4];
        System.arraycopy(data, 3, bytes, 0, bytes.length);
        return ByteCodec.bytesToIntBE(bytes);
    }

    final void onPrepareHttpHeader(HttpURLConnection con) {
        addCommonHttpHeader(con);
    }

    /**
     * Values are URI-encoded so that characters such as spaces in the device model are valid in a
     * header.
     */
    protected static void addHeader(String key, String value, HttpURLConnection con) {
        con.addRequestProperty(key, Uri.encode(value));
    }

    /**
     * The Debug header is sent only for the debug domain, and SDKType only when SdkTypeUtils
     * returns a value other than -1.
     */
    private void addCommonHttpHeader(HttpURLConnection con) {
        addHeader("Platform", "2", con);
        addHeader("SDKVersion", "4.4.7", con);
        addHeader("FWVersion", Build.VERSION.RELEASE, con);
        addHeader("PhoneType", Build.MODEL, con);
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        addHeader("Resolution", dm.widthPixels + "x" + dm.heightPixels, con);
        addHeader("Network", String.valueOf(1), con);
        addHeader("Jailbreak", String.valueOf(isRoot() ? 1 : 0), con);
        addHeader("ChannelID", getChannleID(appContext), con);

        if (ProtocolConfig.domain == BDPlatformSetting.Domain.DOMAIN_DEBUG) {
            addHeader("Debug", String.valueOf(1), con);
        }

        int sdkType = SdkTypeUtils.getSdkType(appContext);
        if (sdkType != -1) {
            addHeader("SDKType", String.valueOf(sdkType), con);
        }
    }

    private String getChannleID(Context ct) {
        return protocolContext.resolvePackageName(ct);
    }

    /**
     * True only when Wi-Fi info exists and the network is both available and connected.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    public static boolean isRoot() {
        return false;
    }

    /**
     * The array is filled with zeros, so every field left unset below reads as zero on the server.
     */
    private byte[] onPrepareRequestHead() {
        byte[] requestHead = new byte[REQUEST_HEAD_LENGTH];
        Arrays.fill(requestHead, (byte) 0);
        byte[] session = getSessionID();
        if (session != null) {
            System.arraycopy(session, 0, requestHead, 0, 32);
        }
        System.arraycopy(ByteCodec.shortToBytesBE((short) 0x03), 0, requestHead, 32, 2);

        if (encryptType != -1) {
            requestHead[34] = (byte) encryptType;
        }

        if (actID != -1) {
            System.arraycopy(ByteCodec.shortToBytesBE(actID), 0, requestHead, 35, 2);
        }

        if (appID != -1) {
            System.arraycopy(ByteCodec.intToBytesBE(appID), 0, requestHead, 42, 4);
        }

        return requestHead;
    }

    /**
     * Writes the sign offset and the sign into the given head in place. An empty body returns the
     * head unchanged, with bytes 37-41 still zero.
     */
    private byte[] assembleHttpRequestBody(byte[] head, String body) throws InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, Exception {
        if (TextUtils.isEmpty(body)) {
            return head;
        }

        byte[] ret = null;
        byte[] bodyBuf = encrypt(body);

        Random random = new Random();
        // nextInt(29) gives 0-28, so the largest slice, 28-31, still fits inside a 32-character
        // digest.
        int randomSignOffset = random.nextInt(29);

        head[37] = (byte) randomSignOffset;

        // The sign is taken over the encoded body bytes, not the JSON text. The method returns
        // null if the digest is too short for the chosen offset.
        String md5Ret = ByteCodec2.encode(bodyBuf);
        if (md5Ret == null || md5Ret.length() < randomSignOffset + 4) {
            return ret;
        }
        String finalFixSign = md5Ret.substring(randomSignOffset, randomSignOffset + 4);

        // Copies the first four UTF-8 bytes of the sign into head bytes 38-41.
        System.arraycopy(finalFixSign.getBytes(sCharset), 0, head, 38, 4);

        ret = new byte[head.length + bodyBuf.length];

        System.arraycopy(head, 0, ret, 0, head.length);
        System.arraycopy(bodyBuf, 0, ret, head.length, bodyBuf.length);

        return ret;
    }

    /**
     * RAW sends the UTF-8 bytes as they are, GZIP compresses them, and AES encrypts them with the
     * session IV. Any other type yields null.
     */
    private byte[] encrypt(String body) throws InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        byte[] data = body.getBytes(sCharset);

        if (this.encryptType == ENCRYPT_RAW) {
            return data;
        } else if (encryptType == ENCRYPT_GZIP) {
            return gzip(body);
        } else if (encryptType == ENCRYPT_AES) {
            data = trippleDes(getAESKey(), body.getBytes(sCharset));
        } else {
            data = null;
        }
        return data;
    }

    private static byte[] trippleDes(byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, Exception {
        if (key == null) {
            throw new java.lang.IllegalArgumentException("Invalid Session");
        }

        return CryptoUtils.encrypt(key, data);
    }

    /**
     * The stream is closed before toByteArray because closing writes the gzip trailer; without it
     * the data would be cut short. An IOException returns null.
     */
    private static byte[] gzip(String data) {
        GZIPOutputStream gZipOut = null;
        ByteArrayOutputStream bOut = null;
        try {
            byte[] content = data.getBytes(sCharset);

            bOut = new ByteArrayOutputStream();
            gZipOut = new GZIPOutputStream(bOut);
            gZipOut.write(content);
            gZipOut.flush();
            gZipOut.close();

            return bOut.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the head before the body, then joins the two. Any exception, such as a missing
     * session for AES, is printed and the method returns null.
     */
    final byte[] onPrepareHttpRequestBody() {
        try {
            byte[] head = onPrepareRequestHead();
            JSONObject object = onPrepareRequestBody(getProtocolContext());
            String body = object == null ? null : object.toString();
            String objStr = "Post: 上行 : ACT = " + getActID() + (body == null ? "" : body);
            Logger.debug(BaseProtocol.class, objStr);

            Logger.info("ProtocolCoder", "Post: 上行 : ACT = " + getActID() + (body == null ? "" : body));

            return assembleHttpRequestBody(head, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    final String getNoArgsErrorDesc(String additional) {
        return getDataErrorDesc("%s", additional);
    }

    protected final String getAbsentErrorDesc(String item) {
        return getDataErrorDesc("%s %s", "absent", item);
    }

    protected final String getFormatErrorDesc(String item) {
        return getDataErrorDesc("%s %s", "format", item);
    }

    protected final String getIllegalErrorDesc(String item) {
        return getDataErrorDesc("%s %s", "illegal", item);
    }

    /**
     * Looks up the string resource named bdp_request_data_error through ResourceHelper and returns
     * its localized text. Every data-error helper above therefore yields that same text.
     */
    protected final String getDataErrorDesc(String fmt, Object... objs) {
        Context context = getAppContext();
        int resId = ResourceHelper.getString(context, "bdp_request_data_error");
        return context.getString(resId);
    }

    protected final String getErrorDesc(String fmt, Object... objs) {
        Context context = getAppContext();
        int resId = ResourceHelper.getString(context, "bdp_request_net_error");
        return context.getString(resId);
    }

    /**
     * Code 2 clears the login state and code 18 logs the user out, each after notifying that the
     * login is invalid. Any non-zero code returns true, which tells the caller to stop parsing.
     */
    protected final boolean onResponseHeadResultCode(int headResultCode) {
        switch (headResultCode) {
            case 2:
                protocolContext.notifyLoginStateInvalid(appContext, "session invalid 2");
                protocolContext.clearLoginStateOnEvent(getAppContext(), headResultCode);
                break;
            case 18:
                protocolContext.notifyLoginStateInvalid(appContext, "accesstoken invalid 18");
                protocolContext.logoutOnEvent(getAppContext(), headResultCode);
                break;
            default:
                break;
        }
        Log.i("GameService", "ProtocolCoder :" + headResultCode);
        return headResultCode != 0;
    }
}
