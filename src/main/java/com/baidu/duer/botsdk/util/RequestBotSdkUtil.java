/*
 * Builds requests on behalf of the current bot. Three methods turn an action (phone permission,
 * purchase, real-name certification) into a link-clicked event whose URL embeds the bot id from
 * BotSdk, then hand it to BotSdk for upload; without a valid bot id they only log.
 * requestUserAgeInfo instead performs a blocking HTTP GET with two tokens and always returns a
 * UserAgeResult, putting any failure into its status and msg and reporting the outcome to
 * ClientAnalyticsAdapter. generateRequestId supplies a random UUID string, and the class keeps no
 * state of its own.
 */
package com.baidu.duer.botsdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.bot.directive.payload.JsonUtil;
import com.baidu.duer.bot.event.payload.LinkClickedEventPayload;
import com.baidu.duer.botsdk.BotSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class RequestBotSdkUtil {
    private static final String BOT_SDK_TAG = "RequestBotSdkUtil";

    /**
     * The event is sent only when getValidBotId returns a non-empty id, because that id becomes
     * the host part of the link; with bot id "b1" the URL is a dueros link on host b1 asking for
     * the user-phone read permission.
     */
    public static void requestUserPhonePermission() {
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(BOT_SDK_TAG, "request read user phone and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            payload.url = String.format("dueros://%s/askForPermissionsConsentRequired?permission=READ::USER:PHONE", botId);

            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(BOT_SDK_TAG, "request read user phone fail and botid is empty");
        }
    }

    /**
     * Runs the network call on the calling thread, so on Android it must not be called from the
     * main thread. The result is never null: status is -1 for empty tokens, an exception or a body
     * that yields no object; it is the HTTP code for non-200 replies; on 200 it is whatever status
     * the parsed JSON carries.
     */
    public static UserAgeResult requestUserAgeInfo(String apiAccessToken, String accessToken) {
        // Created up front so the early return, the non-200 branch and the catch block all fill in
        // one object; only the 200 path replaces it with the parsed one.
        UserAgeResult userAgeResult = new UserAgeResult();
        if (TextUtils.isEmpty(apiAccessToken) || TextUtils.isEmpty(accessToken)) {
            Log.e(BOT_SDK_TAG, "requestUserAgeInfo fail invalid apiaccesstoken or accesstoken");
            // Every outcome reports the same event with a "true"/"false" success flag plus a
            // reason, so success and failure share one analytics stream.
            ClientAnalyticsAdapter.getInstance().onEvent("5179", "show", "botapp_request_user_age_info",
                    Boolean.FALSE.toString(), "apiaccesstoken or accesstoken is empty", null);

            userAgeResult.status = -1;
            userAgeResult.msg = "requestUserAgeInfo fail invalid apiaccesstoken or accesstoken";
            return userAgeResult;
        }

        // 获取用户年龄信息接口
        URL url;
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        // Declared outside the try so the catch block can attach the raw body to the failure event
        // when parsing throws after the read.
        String result = null;
        try {
            url = new URL("https://xiaodu.baidu.com/saiya/v1/proxy/getcertdata");
            connection = (HttpURLConnection) url.openConnection();
            // A connect attempt that exceeds 5 seconds throws, ends in the catch block and yields
            // status -1.
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            // The API token travels in a standard bearer Authorization header, while the user
            // access token goes in a separate custom header.
            connection.setRequestProperty("Authorization", "bearer " + apiAccessToken);
            connection.setRequestProperty("accessToken", accessToken);

            int code = connection.getResponseCode();
            Log.d(BOT_SDK_TAG, "getResponseCode: " + code);
            if (code == 200) {
                InputStream input = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder response = new StringBuilder();
                String oneLine;
                // readLine drops line terminators, so a multi-line body is joined into one string
                // before parsing.
                while ((oneLine = reader.readLine()) != null) {
                    response.append(oneLine);
                }
                result = response.toString();
                //解析返回信息
                userAgeResult = JsonUtil.toObject(result, UserAgeResult.class);
                // When toObject returns null, the raw body is kept in msg with status -1, so the
                // caller still gets a non-null result it can inspect.
                if (userAgeResult == null) {
                    userAgeResult = new UserAgeResult();
                    userAgeResult.status = -1;
                    userAgeResult.msg = result;
                }
                Log.i(BOT_SDK_TAG, "http result:" + result + " userage result:" + userAgeResult);
                ClientAnalyticsAdapter.getInstance().onEvent("5179", "show", "botapp_request_user_age_info",
                        Boolean.TRUE.toString(), null, null);
            } else {
                // The HTTP code itself becomes the status, so a 401 reply gives status 401 and is
                // distinguishable from local failures, which use -1.
                userAgeResult.status = code;
                userAgeResult.msg = "connect to sever fail and result code:" + code;
                ClientAnalyticsAdapter.getInstance().onEvent("5179", "show", "botapp_request_user_age_info",
                        Boolean.FALSE.toString(), "get user age info api result code:" + code, null);
            }
        } catch (Exception e) {
            // Catches any exception, such as I/O errors, timeouts or errors thrown while parsing;
            // the exception message is appended to msg with no separator.
            Log.e(BOT_SDK_TAG, "encounter exception when read user age info", e);
            userAgeResult.status = -1;
            userAgeResult.msg = "encounter exception when read user age info" + e.getMessage();
            ClientAnalyticsAdapter.getInstance().onEvent("5179", "show", "botapp_request_user_age_info",
                    Boolean.FALSE.toString(), e.getMessage(), result);
        } finally {
            // Runs whatever the outcome: closing the reader also closes the connection's input
            // stream, and disconnect then releases the connection.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(BOT_SDK_TAG, "reader is null when release reader", e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return userAgeResult;
    }

    /**
     * 请求购买商品
     */
    public static void requestBuyProduct(String sellerOrderId, String productId) {
        // Both ids are required; if either is missing the method returns before the bot id is even
        // looked up, leaving only a log line.
        if (TextUtils.isEmpty(sellerOrderId) || TextUtils.isEmpty(productId)) {
            Log.e(BOT_SDK_TAG, "buy product fail invalid sellerorderid or productid");
            return;
        }
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(BOT_SDK_TAG, "request buy product and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            // With bot id "b1", order "o9" and product "p2", the link is a dueros pay link on host
            // b1 ending in sellerOrderId=o9&productId=p2.
            payload.url = String.format("dueros://%s/pay?action=buy&from=apkbuy&source=apkbuy&sellerOrderId=%s&productId=%s", botId, sellerOrderId, productId);

            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(BOT_SDK_TAG, "request buy product fail and botid is empty");
        }
    }

    /**
     * 请求实名认证
     */
    public static void requestCertificationRealName() {
        String botId = BotSdk.getInstance().getValidBotId();
        Log.i(BOT_SDK_TAG, "request buy product and botid:" + botId);
        if (!TextUtils.isEmpty(botId)) {
            LinkClickedEventPayload payload = new LinkClickedEventPayload();
            // Follows the same pattern as the other link requests: it is uploaded only when a bot
            // id exists, and this action takes no parameters.
            payload.url = String.format("dueros://%s/certification?action=realName", botId);

            BotSdk.getInstance().uploadLinkClickedEvent(payload);
        } else {
            Log.e(BOT_SDK_TAG, "request certification real name fail and botid is empty");
        }
    }

    /**
     * Each call returns a fresh random 36-character UUID string, independent of any earlier call.
     */
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }
}
