/*
 * Builds every request body as one flat JSON object through body: identity fields from the SDK
 * settings and the device, the numeric tag that tells the server which call this is, then the
 * call's own key/value pairs. The public build methods for requests only choose a tag and the
 * pairs, so a new request means picking a tag and listing its fields. The answers for the game are
 * separate small JSON objects that leave out empty values. The class is a lazily made singleton
 * and holds no other state.
 */
package com.bridetra.platform.single.core2;

import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppInfoUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies of the SDK's requests (JSON objects carrying the app's identity and the
 * request's tag) and the JSON answers the SDK gives the game.
 */
public class RequestBuilder {
    /**
     * Sent as "version" in every request body.
     */
    public static final String SDK_VERSION = "3.2.3";
    private static RequestBuilder instance;

    /**
     * synchronized so two threads calling first cannot make two instances; getInstance calls it
     * each time, so calling init beforehand is optional.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
    }

    public static RequestBuilder getInstance() {
        init();
        return instance;
    }

    /** The request body: the app's identity, the tag, then the key/value pairs given. */
    private String body(int tag, Object... pairs) {
        try {
            JSONObject json = new JSONObject();
            // The identity fields are read anew on every call, so settings changed after startup
            // show up in the next request.
            json.put("appid", DKSingleSDKSettings.SDK_APPID);
            json.put("channel", DKSingleSDKSettings.SDK_CHANNELID);
            json.put("pkg", DKSingleSDKSettings.SDK_PKGNAME);
            json.put("version", SDK_VERSION);
            json.put("udid", AppInfoUtil.getDeviceId());
            json.put("ua", DKSingleSDKSettings.PHONE_UA);
            json.put("mnc", DKSingleSDKSettings.PHONE_MNC);
            json.put("tag", tag);
            // Pairs are read as key, value, key, value; the i + 1 bound drops a trailing key
            // without a value, e.g. three arguments yield one pair.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                // A null value is sent as "" rather than left out, so the key is always present;
                // numbers, JSONArray and JSONObject values keep their JSON type.
                json.put((String) pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
            }
            return json.toString();
        } catch (JSONException e) {
            // JSONException is turned into an unchecked exception, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    private static String code(DKOrderPayChannelData channel) {
        // The channel's code as text, or "" with no channel, so the field is still sent.
        return channel == null ? "" : String.valueOf(channel.getCode());
    }

    // ---- answers to the game ----

    /** {"function_code":code}, with the user id, order id and message when given. */
    public String build(int code, String uid, String orderId, String msg) {
        try {
            // Unlike body, these answers carry no identity fields, and putIfAny leaves out null or
            // empty values instead of sending them.
            JSONObject json = new JSONObject().put("function_code", code);
            putIfAny(json, "bd_uid", uid);
            putIfAny(json, "bd_order_id", orderId);
            putIfAny(json, "function_msg", msg);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A pay result: {"function_status_code":code} and the order's data when there is an order. */
    public String buildRechargeResult(int code, DKOrderInfoData info) {
        try {
            JSONObject json = new JSONObject().put("function_status_code", code);
            if (info != null) {
                putIfAny(json, "bd_order_id", info.getDkOrderId());
                putIfAny(json, "bd_order_price", info.getDkOrderPrice());
                putIfAny(json, "bd_order_product_id", info.getDkOrderProductId());
                // With no pay channel, code gives "" and putIfAny then drops the key.
                putIfAny(json, "bd_order_paychannel", code(info.getDkOrderPayChannel()));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The answer to the game's order query: {"function_code":code,"bd_order_id":orderId}. */
    public String buildResult(int code, String orderId) {
        // The same shape as build without uid or message, e.g. buildResult(0, "A1") gives
        // {"function_code":0,"bd_order_id":"A1"}.
        return build(code, null, orderId, null);
    }

    private static void putIfAny(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }

    // ---- init, anti-addiction, recommend, white list ----

    public String buildCommonParams() {
        // Tag 0 with only the identity fields; the other parameterless requests below differ from
        // it only in tag.
        return body(0);
    }

    public String buildRecommendParams() {
        return body(45);
    }

    public String buildCertificationParams() {
        return body(154);
    }

    public String buildUserCertificationParams() {
        return body(156);
    }

    public String buildAntiAddictionParams() {
        return body(159);
    }

    public String buildHeartbeatData() {
        return body(603);
    }

    public String buildWhiteListRequest(JSONArray packages) {
        // The package list is nested as a JSON array under "packages"; 299 and 300 carry the same
        // shape.
        return body(299, "packages", packages);
    }

    public String buildVersionUpdateRequest(JSONArray packages) {
        return body(300, "packages", packages);
    }

    /** A pay-init query (141, 144) with its two parameters. */
    public String buildRequest(int tag, String[] params) {
        // params becomes a JSON array in the same order, e.g. {"a","b"} is sent as ["a","b"].
        return body(tag, "params", new JSONArray(Arrays.asList(params)));
    }

    public String buildPayChannelRequest(String operatorCode, int version) {
        // The operator code goes as a string and the version as a JSON number.
        return body(145, "operator", operatorCode, "version", version);
    }

    public String buildThirdPayListRequest(int version) {
        return body(147, "version", version);
    }

    public String buildRechargeCardListParams(int version) {
        // RechargeCardStore keeps the card list answered to tag 146 along with a version its
        // getVersion reads back.
        return body(146, "version", version);
    }

    public String buildIdentityRequest(String name, String idCard, String mobile) {
        return body(161, "name", name, "idcard", idCard, "mobile", mobile);
    }

    // ---- orders ----

    /** A new order (makeOrder, status 1). */
    public String buildMakeOrder(String channel, String orderId, String price, String propsId,
                                 String spType, String desc, String userdata) {
        // Tag 3 serves new, paid and result orders alike; the "status" pair tells them apart: "1"
        // here, "3" in buildPaidOrderData, the caller's value in buildOrderResultParams.
        return body(3, "paychannel", channel, "orderid", orderId, "price", price, "propsid", propsId,
                "sptype", spType, "desc", desc, "userdata", userdata, "status", "1");
    }

    /** An order already paid (makeOrder, status 3). */
    public String buildPaidOrderData(String channel, String orderId, String price, String propsId,
                                     String spType, String desc, String userdata) {
        return body(3, "paychannel", channel, "orderid", orderId, "price", price, "propsid", propsId,
                "sptype", spType, "desc", desc, "userdata", userdata, "status", "3");
    }

    /** An order's outcome (makeOrder, status "3" paid or "2" failed). */
    public String buildOrderResultParams(String channel, String orderId, String propsId, String propsName,
                                         String userdata, String status) {
        // This variant has no price and sends the prop name under "desc".
        return body(3, "paychannel", channel, "orderid", orderId, "propsid", propsId, "desc", propsName,
                "userdata", userdata, "status", status);
    }

    public String buildQueryOrderParams(String orderId, DKOrderPayChannelData channel) {
        // The channel goes as its code, "" when there is none.
        return body(4, "orderid", orderId, "paychannel", code(channel));
    }

    public String buildCardPayRequest(String orderId, int cardType, int cycle, String price,
                                      String cardNo, String cardPwd, int operator, String propsId) {
        // Card type, cycle and operator go as JSON numbers, the price as the string given.
        return body(5, "orderid", orderId, "cardtype", cardType, "cycle", cycle, "price", price,
                "cardno", cardNo, "cardpwd", cardPwd, "operator", operator, "propsid", propsId);
    }

    public String buildWeixinH5PayRequest(String propsId, int priceFen, String propsName, String userdata) {
        // The price is an int named in fen here, while the other order requests pass it as a
        // string.
        return body(173, "propsid", propsId, "price", priceFen, "desc", propsName, "userdata", userdata);
    }

    public String buildAlipayPrePayInfo(String orderId, String price, String propsId, String propsName,
                                        String userdata) {
        return body(174, "orderid", orderId, "price", price, "propsid", propsId, "desc", propsName,
                "userdata", userdata);
    }

    /** The "body" of an order handed to a pay client: app, prop, the game's data and channel. */
    public String buildOrderBody(String propsId, String userdata, String channel) {
        // Plain text, not JSON: four parts joined by |, e.g. prop p1, data u, channel 7 give
        // "<appid>|p1|u|7"; a null part appears as the text null.
        return DKSingleSDKSettings.SDK_APPID + "|" + propsId + "|" + userdata + "|" + channel;
    }

    // ---- quick pay (bank cards) ----

    public String buildQuickpayBindingParams() {
        return body(135);
    }

    public String buildPayQueryData(String orderId) {
        // Tags 131 to 139 form the bank-card group; each body carries just the fields named in its
        // parameters.
        return body(131, "orderid", orderId);
    }

    public String buildUnbindData(String bindId, String payType) {
        return body(133, "bindid", bindId, "paytype", payType);
    }

    public String buildCardQueryData(String cardNo) {
        return body(134, "cardno", cardNo);
    }

    public String buildCreditPayData(String cardNo, String validDate, String cvv2, String phone, String money,
                                     String orderId, String verifyCode, String desc, String bindToken) {
        // money is sent under "price", the same key the order requests use, and bindToken under
        // "token".
        return body(136, "cardno", cardNo, "validdate", validDate, "cvv2", cvv2, "phone", phone,
                "price", money, "orderid", orderId, "verifycode", verifyCode, "desc", desc, "token", bindToken);
    }

    public String buildDebitPayData(String cardNo, String userName, String userId, String phone, String password,
                                    String money, String orderId, String verifyCode, String desc, String bindToken) {
        return body(137, "cardno", cardNo, "username", userName, "userid", userId, "phone", phone,
                "password", password, "price", money, "orderid", orderId, "verifycode", verifyCode,
                "desc", desc, "token", bindToken);
    }

    public String buildBindPayData(String bindId, String money, String orderId, String verifyCode, String bankName,
                                   String lastNumber, String desc, String payType, int cardType) {
        // cardType is a JSON number and the rest strings; lastNumber goes out as "cardlast".
        return body(138, "bindid", bindId, "price", money, "orderid", orderId, "verifycode", verifyCode,
                "bankname", bankName, "cardlast", lastNumber, "desc", desc, "paytype", payType,
                "cardtype", cardType);
    }

    public String buildVerifyCodeData(String orderId) {
        return body(139, "orderid", orderId);
    }

    // ---- lottery ----

    public String buildLotteryChancesParams() {
        return body(48);
    }

    public String buildLotteryDrawParams(int chanceId) {
        // Draw (49) and claim (50) name their target by id; the chances request (48) has none.
        return body(49, "chance_id", chanceId);
    }

    public String buildLotteryAwardParams(int lotteryId) {
        return body(50, "lottery_id", lotteryId);
    }

    // ---- statistics ----

    /** The time played (ms) and the events counted ("event|label|value" -> count) since the last send. */
    public String buildStatisticsParams(long playedMs, JSONObject events) {
        // events is nested whole as a JSON object rather than spread into the body; playedMs goes
        // as a long.
        return body(700, "played", playedMs, "events", events);
    }
}
