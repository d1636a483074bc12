/*
 * Part of the stand-in for the single SDK's backend (see BackendStandIn): the pay center's ops.
 * Orders are the ones OrderEndpoints keeps. The billing behind the channels is not had here, so
 * nothing is paid until a test says so: cards and bank cards pay only while cardsPay /
 * bankCardsPay are set, a WeChat order only once markPaid is called for it (the Alipay answer is
 * set on the Alipay stand-in, com.alipay.sdk.app.PayTask). The pay settings it hands out at init
 * (payConfig for 144, thirdPay for 147, smsProps for 141) start from a plain configuration that
 * tests may change. The real-name check (161) is AddictionEndpoints'.
 */
package com.bridetra.platform.single.backend;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PayEndpoints implements BackendStandIn.Area {
    public static boolean cardsPay;
    public static boolean bankCardsPay;
    public static JSONObject payConfig;
    public static JSONObject thirdPay;
    public static JSONArray smsProps;
    private static final Map<String, JSONObject> boundCards = new LinkedHashMap<String, JSONObject>();
    private static final String CARDS = "[{\"id\":\"4\",\"cname\":\"junnet\",\"charge_points\":\"1,2,5,6,10,15,20,30,50,100\"},"
            + "{\"id\":\"10\",\"cname\":\"qqcard\",\"charge_points\":\"5,6,10,15,20,30,50,100\"}]";

    static {
        reset();
    }

    /** Back to the plain configuration, nothing paid. */
    public static void reset() {
        try {
            cardsPay = false;
            bankCardsPay = false;
            boundCards.clear();
            payConfig = new JSONObject().put("mm", 0).put("mm_dmax", 0).put("gb_sdk", 0).put("gb_sdk_dmax", 0)
                    .put("payorder", "mdo,ybkcm").put("ybkcm", 0).put("ybkcm_dmax", 0)
                    .put("payorder_discount", "phone_sms,tencentmm,alipay,quickpay,gamecard,yeepay")
                    .put("isquickpalyed", 0).put("pay_show", "cashier_desk").put("pay_show_second", "cashier_desk");
            thirdPay = new JSONObject().put("alipay", "1").put("quickpay", "1").put("yeepay", "1")
                    .put("tencentmm", "1").put("gamecard", "1").put("checkId", "1")
                    .put("yeepaylist", "[{\"amount\":\"10\",\"code\":\"cm,cu,ct\"},{\"amount\":\"30\",\"code\":\"cm,cu,ct\"}]")
                    .put("alipay_discount", "1.00").put("tencentmm_discount", "1.00")
                    .put("isneedverify", "0").put("isverified", "0").put("isforceverify", "0").put("parenturl", "")
                    .put("tencentpay_type", 4).put("tencentpay_name", "tencentmm")
                    .put("paytools_version", 0).put("paytools_url", "");
            smsProps = new JSONArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The WeChat app has paid this order. */
    public static synchronized void markPaid(String orderId) {
        JSONObject order = OrderEndpoints.orders.get(orderId);
        if (order != null) {
            try {
                order.put("status", "3");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JSONObject order(String id) throws BackendStandIn.Refusal {
        JSONObject order = OrderEndpoints.orders.get(id);
        if (order == null) {
            throw new BackendStandIn.Refusal(1002, "no such order");
        }
        return order;
    }

    private static JSONObject newOrder(String id, JSONObject request, String channel) throws Exception {
        JSONObject order = new JSONObject().put("orderid", id).put("price", request.optString("price"))
                .put("propsid", request.optString("propsid")).put("userdata", request.optString("userdata"))
                .put("paychannel", channel).put("status", "1");
        OrderEndpoints.orders.put(id, order);
        return order;
    }

    @Override
    public void register(final BackendStandIn server) {
        server.handle("alipay", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String id = request.optString("orderid");
                if (OrderEndpoints.orders.containsKey(id)) {
                    return new JSONObject().put("orderstatus", 4);
                }
                newOrder(id, request, "alipay");
                String orderString = "out_trade_no=\"" + id + "\"&subject=\"" + request.optString("desc")
                        + "\"&total_fee=\"" + request.optString("price") + "\"";
                return new JSONObject().put("orderstatus", 1).put("data", new JSONObject()
                        .put("createOrderStr", orderString).put("alipayPublicKey", PayTask.publicKey()).toString());
            }
        });
        server.handle("tencentwxH5Pay", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String id = "WX" + UUID.randomUUID().toString().replace("-", "").substring(0, 13);
                newOrder(id, request, "tencentmm").put("price", request.optInt("price") / 100.0);
                return new JSONObject().put("orderid", id).put("webUrl", server.baseUrl() + "/standalone/wxpay?orderid=" + id)
                        .put("referer", server.baseUrl()).put("html", "");
            }
        });
        server.handle("queryRechargeCardList", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject().put("checkId", 1).put("card_list", request.optInt("version") == 1 ? "[]" : CARDS);
            }
        });
        server.handle("cardRecharge", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject order = order(request.optString("orderid"));
                if (request.optString("cardno").length() == 0 || request.optString("cardpwd").length() == 0) {
                    throw new BackendStandIn.Refusal(1001, "card number or password missing");
                }
                order.put("status", cardsPay ? "3" : "2");
                return new JSONObject().put("orderid", order.getString("orderid"))
                        .put("orderstatus", Integer.parseInt(order.getString("status")));
            }
        });
        server.handle("getQuickpayBindinglist", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject().put("bindlist", new JSONArray(boundCards.values()));
            }
        });
        server.handle("getCardInfo", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String cardNo = request.optString("cardno");
                boolean valid = cardNo.matches("[0-9]{13,19}") && luhn(cardNo);
                return new JSONObject().put("bankname", "bank").put("cardnumber", cardNo)
                        .put("cardtype", cardNo.startsWith("4") || cardNo.startsWith("5") ? "2" : "1")
                        .put("isvalid", valid ? "1" : "0");
            }
        });
        BackendStandIn.Endpoint quickpay = new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                // the bank pay may come in before the order the SDK sends beside it
                JSONObject order = OrderEndpoints.orders.get(request.optString("orderid"));
                if (order == null) {
                    order = newOrder(request.optString("orderid"), request, "quickpay");
                }
                order.put("status", bankCardsPay ? "3" : "2");
                String cardNo = request.optString("cardno");
                if (bankCardsPay && cardNo.length() > 4) {
                    String bindId = "B" + cardNo.hashCode();
                    boundCards.put(bindId, new JSONObject().put("bindId", bindId).put("cardName", "bank")
                            .put("cardLast", cardNo.substring(cardNo.length() - 4))
                            .put("payType", request.has("userid") ? "debit" : "credit")
                            .put("cardType", request.has("userid") ? 1 : 2));
                }
                return new JSONObject().put("isneedverifycode", false).put("orderid", "GSDK" + order.getString("orderid"))
                        .put("paymentresult", order.getString("status"));
            }
        };
        server.handle("doCreditQuickpay", quickpay);
        server.handle("doDebitQuickpay", quickpay);
        server.handle("doBindingQuickpay", quickpay);
        server.handle("queryYibaoPay", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject().put("paymentresult", order(request.optString("orderid")).getString("status"));
            }
        });
        server.handle("unbindQuickpayCard", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String bindId = request.optString("bindid");
                if (boundCards.remove(bindId) == null) {
                    throw new BackendStandIn.Refusal(1003, "no such card");
                }
                return new JSONObject().put("bindid", bindId);
            }
        });
        server.handle("againGetVerifycode", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                order(request.optString("orderid"));
                return new JSONObject();
            }
        });
        server.handle("queryAllSMSPayChannel", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject().put("mdo", 0).put("dmax", 0).put("province", "").put("props", smsProps);
            }
        });
        server.handle("queryGbAndMmSupport", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject(payConfig.toString());
            }
        });
        server.handle("thirdpaySupportList", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return new JSONObject(thirdPay.toString());
            }
        });
    }

    /** The Luhn check digit of a bank card number. */
    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
        }
        return sum % 10 == 0;
    }
}
