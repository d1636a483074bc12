/*
 * Runs an Alipay payment for one Order, from fetching a server-built order string through
 * reporting the result. execute2 gives the order a new id and posts a prepay request;
 * onNetResponse receives the reply, retries with a fresh id or stops, or saves the order and keeps
 * the Alipay public key. It then starts the Alipay SDK on a background thread. That thread posts
 * the raw result to mHandler, which verifies and classifies it, reports to the pay controller and
 * records the order state. A second chain, requestMakeOrder and payWithSignedOrder, builds and
 * signs the order string on the device instead, and ends in the same handler.
 */
package com.bridetra.platform.single.control.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bridetra.platform.single.codec.PayResultParser;
import com.bridetra.platform.single.codec.PaySigner;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.crypto.AesCipher;
import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.AlipayPrePayInfoResult;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.BaseResponse2;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.util.StringUtils;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AlipayPayProcessor extends com.bridetra.platform.single.control.pay.PayTask implements INetListener {

    private Logger mLogger = Logger.getLogger(AlipayPayProcessor.class.getSimpleName());
    /**
     * The order shared by every stage. Its order_id is replaced on each retry, so the handler and
     * the local database see the latest id.
     */
    private Order mOrder;
    private int mPayMode;

    private Activity mActivity;
    private ProgressDialog mProgressDialog = null;
    private AesCipher mCipher;
    /**
     * Filled from the prepay response just before startAlipay, and read by the handler to check
     * the result's signature. Nothing on the locally signed chain assigns it.
     */
    private String mAlipayPublicKey;
    private final static int ALIPAY_MSG_WHAT = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this processor.
     * Results from the pay thread are therefore handled on that thread, so it must have a looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String result = (String) msg.obj;
                switch (msg.what) {
                case ALIPAY_MSG_WHAT: {
                    // Builds the record handed to handleRechargeResult. It copies the order's
                    // price, item, id, channel and original price before the outcome is known, and
                    // only the status is set per branch.
                    DKOrderInfoData orderInfoData = new DKOrderInfoData();
                    orderInfoData.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_ALIPAY);
                    orderInfoData.setDkOrderPrice(mOrder.price);
                    orderInfoData.setDkOrderProductId(mOrder.item_id);
                    orderInfoData.setDkOrderId(mOrder.order_id);
                    orderInfoData.setPayChannelString(mOrder.channel);
                    orderInfoData.setDkOrderPrice_Original(mOrder.getDkOrderPrice_Original());
                    // 写入本地订单记录的状态，处理结果出现异常时为"2"
                    String orderState = "";
                    // Any exception from parsing, or from the reporting calls below, falls to the
                    // catch. That catch reports the order as failed.
                    try {
                        PayResultParser prp = new PayResultParser(result);
                        prp.setPublicKey(mAlipayPublicKey);
                        prp.parse();
                        // resultStatus 为“9000”则返回成功，签名通过且为“6001”时视为取消，其他值则返回失败
                        boolean signIsOk = prp.signOk;
                        String resultStatus = prp.resultStatus;
                        // With a valid signature, "9000" succeeds and "6001" cancels without
                        // uploading. Without a valid signature, only "9000" still counts as
                        // success, and "6001" falls into the failure branch with any other status.
                        if (signIsOk) {
                            if ("9000".equals(resultStatus)) {
                                mOrder.uploadOrderInfo(true);
                                // Remembers Alipay as the last successful third-party method.
                                // clearLastThirdPay removes this marker on cancel and failure
                                // paths.
                                PreferenceUtil.getInstance(mActivity).putString("share_last_thirdpay_success", "alipay");
                                orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                                EventTracker.getInstance(mActivity).track("pay_alipayquick_success");
                                SdkManager.getInstance().getController().getPayController()
                                        .handleRechargeResult(3010, orderInfoData);
                                // Only the success paths close the activity; cancel and failure
                                // leave it open.
                                mActivity.finish();
                            } else if ("6001".equals(resultStatus)) {
                                clearLastThirdPay(mActivity);
                                SdkManager.getInstance().getController().getPayController()
                                        .handleRechargeResult(3012, orderInfoData);
                            } else {
                                // 上传服务器
                                mOrder.uploadOrderInfo(false);
                                // 当前订单状态设置为失败
                                orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);

                                clearLastThirdPay(mActivity);
                                SdkManager.getInstance().getController().getPayController()
                                        .handleRechargeResult(3011, orderInfoData);
                            }
                        } else {
                            boolean isPaySucess = "9000".equals(resultStatus);
                            if (isPaySucess) {
                                mOrder.uploadOrderInfo(true);
                                PreferenceUtil.getInstance(mActivity).putString("share_last_thirdpay_success", "alipay");
                                orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                                EventTracker.getInstance(mActivity).track("pay_alipayquick_success");
                                SdkManager.getInstance().getController().getPayController()
                                        .handleRechargeResult(3010, orderInfoData);
                                mActivity.finish();
                            } else {
                                // 当前订单状态设置为失败
                                // 上传服务器
                                orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                                mOrder.uploadOrderInfo(false);
                                clearLastThirdPay(mActivity);
                                SdkManager.getInstance().getController().getPayController()
                                        .handleRechargeResult(3011, orderInfoData);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Same handling as an unrecognised status, plus marking the stored order
                        // state as "2".
                        mOrder.uploadOrderInfo(false);
                        orderInfoData.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                        clearLastThirdPay(mActivity);
                        SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011,
                                orderInfoData);
                        orderState = "2";
                    } finally {
                        // Runs on every outcome, so the local order row always gets a state. That
                        // state is "2" only after an exception; otherwise it keeps its initial
                        // value.
                        OrderDao.getInstance(mActivity).updateOrderStatus(mOrder.getOrder_id(), orderState);
                    }
                    break;
                }
                default:
                    break;
                }
                // The outer try also catches failures from the finally block's database update, so
                // an error here never leaves handleMessage.
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        };
    };

    @Override
    public void execute2(Object... params) {
        // The caller must pass the Order first and an Integer second. A different type or order
        // throws ClassCastException.
        mOrder = (Order) params[0];
        mPayMode = (Integer) params[1];

        mActivity = SdkManager.getInstance().getController().getActivity();
        this.mCipher = AesCipher.getInstance();
        mCipher.usePrimaryKey();

        // Records Alipay as the method in use before any network call is made.
        PreferenceUtil.getInstance(mActivity).putString("share_last_thirdpay", "alipay");

        // 重新生成订单号
        String orderId = RandomUtil.randomString(15);
        // The new id is any dkOrderDiscount_For_Web prefix followed by the random string. With
        // prefix "D1", the id becomes "D1" plus the 15-character draw; with no content, it is the
        // draw alone.
        mOrder.setOrder_id("" + (StringUtils.haveContent(mOrder.dkOrderDiscount_For_Web)
                ? mOrder.dkOrderDiscount_For_Web + orderId : orderId));

        // Starts the prepay chain; its reply comes back to onNetResponse with tag 174.
        requestPrepayInfo(mOrder.getOrder_id());
    }



    private void requestPrepayInfo(String orderId) {
        Log.e("", "" + orderId);
        // Sends the id, price, item id, item name and user data, so mOrder must be filled before
        // this call.
        String postContent = RequestBuilder.getInstance().buildAlipayPrePayInfo(orderId, mOrder.price,
                mOrder.item_id, mOrder.item_name, mOrder.userdata);
        NetManagerHolder.getRequester().sendRequest("http://gamesdk.example/standalone/alipay",
                174, postContent, this);
    }

    private void requestMakeOrder(String orderId) {
        // The reply to this request arrives in onNetResponse under tag 3 and leads to
        // payWithSignedOrder.
        String postContent = RequestBuilder.getInstance().buildMakeOrder(mOrder.channel, orderId,
                mOrder.price, mOrder.item_id, "", mOrder.desc, mOrder.userdata);
        NetManagerHolder.getRequester().sendRequest("http://gamesdk.example/standalone/makeOrder",
                3, postContent, this);
    }

    public boolean saveOrder(Order theOrder) {
        OrderDao orderDao = OrderDao.getInstance(mActivity
                .getApplicationContext());
        // insertOrder returning -1 means the row was not inserted; any other value counts as
        // saved.
        return orderDao.insertOrder(theOrder) == -1 ? false : true;
    }

    /**
     * 使用服务器返回的订单串调起支付宝支付
     */
    private void startAlipay(Activity activity, String orderInfo) {
        try {
            mLogger.info("orderInfo:" + orderInfo);
            // PayTask.pay blocks until the Alipay flow ends, so it runs off the calling thread.
            // The result string returns through mHandler.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mActivity);
                    // 调用支付接口
                    String result = alipay.pay(orderInfo, true);
                    Message msg = new Message();
                    msg.what = ALIPAY_MSG_WHAT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            // 异步调用
            Thread payThread = new Thread(payRunnable);
            // Thread creation is inside the try, so a failure to start shows the
            // "remote_call_failed" toast. An exception inside run() is not caught here.
            payThread.start();
        } catch (Exception e) {
            Toast.makeText(mActivity,
                    ResourceHelper.getString(mActivity, "remote_call_failed"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void payWithSignedOrder(Activity activity) {
        // isSignReady returns true, so this check never stops the flow.
        if (!isSignReady())
            return;
        try {
            String orderInfo = buildOrderString();
            // Signs exactly the string from buildOrderString, before the sign and sign_type
            // parameters are appended.
            String sign = signOrder(getSignType(), orderInfo);
            try {
                // If UTF-8 encoding fails, the exception is swallowed and the raw signature is
                // used unencoded.
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }

            // Produces a final string ending like it_b_pay="1d"&sign="<encoded>"&sign_type="RSA".
            // The sign_type text is the same as the one passed to signOrder.
            orderInfo += "&sign=" + "\"" + sign + "\"" + "&"
                    + getSignType();
            // A final copy is needed because orderInfo is reassigned above and cannot be captured
            // by the Runnable.
            final String payInfo = orderInfo;

            mLogger.info("orderInfo:" + payInfo);
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(mActivity);
                    // 调用支付接口
                    String result = alipay.pay(payInfo, true);
                    Message msg = new Message();
                    msg.what = ALIPAY_MSG_WHAT;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            // 异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            Toast.makeText(mActivity,
                    ResourceHelper.getString(mActivity, "remote_call_failed"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isSignReady() {
        return true;
    }

    private void clearLastThirdPay(Context context) {
        // 如果上一次保存的是支付宝数据，需要做一次清理..
        if (PreferenceUtil.getInstance(context).getString("share_last_thirdpay_success").equals("alipay")) {
            PreferenceUtil.getInstance(context).putString("share_last_thirdpay_success", "");
        }
    }

    String getSignType() {
        // Returns the whole key=value pair, not just the type, because payWithSignedOrder appends
        // it directly.
        return "sign_type=" + "\"RSA\"";
    }

    private String buildOrderString() {
        // Builds key="value" pairs joined by "&". Values are inserted without escaping, so an
        // order description or price with a double quote changes the string's structure.
        String orderInfo = "";
        // 合作者身份ID
        orderInfo += "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";

        orderInfo += "&";

        orderInfo += "&";
        // 商户网站唯一订单号
        orderInfo += "out_trade_no=" + "\"" + mOrder.getOrder_id() + "\"";

        orderInfo += "&";
        // 商品名称
        orderInfo += "subject=" + "\"" + mOrder.getDesc() + "\"";

        orderInfo += "&";
        // 商品详情
        orderInfo += "body=" + "\""
                + RequestBuilder.getInstance().buildOrderBody(mOrder.item_id, mOrder.userdata, "alipay")
                + "\"";

        orderInfo += "&";
        // 商品金额
        orderInfo += "total_fee=" + "\"" + mOrder.getPrice() + "\"";

        orderInfo += "&";
        // 服务器异步通知页面路径
        orderInfo += "notify_url=" + "\"" + "http://dl.example/sdk/pay/alipay/standalone/game_notify_url.php" + "\"";

        // 接口名称， 固定值
        orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"1d\"";

        // The returned string carries no sign or sign_type; payWithSignedOrder adds both after
        // signing.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     * 
     * @param signType
     *            签名方式
     * @param content
     *            待签名订单信息
     */
    String signOrder(String signType, String content) {
        // The signType argument is not used; PaySigner.sign receives only the content and a fixed
        // key argument.
        return PaySigner.sign(content, "");
    }

    // requestTag: 3 为下单请求，174 为支付宝预支付信息请求
    @Override
    public void onNetResponse(int requestTag, BaseResponse response,
            int requestId) {
        // A nonzero error code on a make-order reply dismisses the dialog and shows the 1001
        // payment error. The order's status is not examined in that case.
        if (requestTag == 3) {
            BaseResponse2 br2 = (BaseResponse2) response;
            if (br2.getErrorCode() == 0) {
                if (br2.getOrderStatus() == 4) {// 订单无效
                    // 重新处理
                    // 重新产生订单后要重新填入
                    mOrder.order_id = RandomUtil.randomString(15);
                    // Regenerates the id with the same prefix rule as execute2. Each status-4
                    // reply triggers another request, with no retry limit in this method.
                    if (StringUtils.haveContent(mOrder.dkOrderDiscount_For_Web)) {
                        mOrder.order_id = mOrder.dkOrderDiscount_For_Web
                                + mOrder.order_id;
                    }
                    requestMakeOrder(mOrder.order_id);
                } else if (br2.getOrderStatus() == 3) {
                    SdkManager.getInstance().getController().getActivity()
                            .dismissProgressDialog();
                } else {
                    // Dismisses the dialog before saving and paying, so the Alipay UI is not shown
                    // over it.
                    SdkManager.getInstance().getController().getActivity()
                            .dismissProgressDialog();
                    // 存放到本地数据库去
                    saveOrder(mOrder);

                    payWithSignedOrder(mActivity);
                }
            } else { // 数据请求错误
                SdkManager.getInstance().getController().getActivity()
                        .dismissProgressDialog();
                Toast.makeText(
                        mActivity,
                        mActivity.getString(ResourceHelper.getString(mActivity,
                                "dk_payment_error_1001")),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestTag == 174) {

            Log.e("", "");
            AlipayPrePayInfoResult apis = (AlipayPrePayInfoResult) response;
            // The prepay reply has no error-code check; its order status alone chooses retry, stop
            // or pay.
            if (apis.getOrderstatus() == 4) {
                // 重新处理
                // 重新产生订单后要重新填入
                mOrder.order_id = RandomUtil.randomString(15);
                Log.e("", "orderstatus=4 ");
                if (StringUtils.haveContent(mOrder.dkOrderDiscount_For_Web)) {
                    mOrder.order_id = mOrder.dkOrderDiscount_For_Web
                            + mOrder.order_id;
                }
                // Re-sends the prepay request with the new id, and the reply comes back here
                // again.
                requestPrepayInfo(mOrder.order_id);
            } else if (apis.getOrderstatus() == 3) {
                Log.e("", "orderstatus=3 ");
                SdkManager.getInstance().getController().getActivity()
                        .dismissProgressDialog();
            } else {
                SdkManager.getInstance().getController().getActivity()
                        .dismissProgressDialog();
                // The order is stored locally before payment starts. The handler later updates
                // this row by order id.
                saveOrder(mOrder);
                // Must be set before startAlipay, because the handler reads it when the pay thread
                // posts its result.
                mAlipayPublicKey = apis.getAlipayPublicKey();
                Log.e("", "");
                startAlipay(mActivity, apis.getCreateOrderStr());
            }
        }

    }

    @Override
    public void onNetResponseErr(int requestTag, int requestId, int errCode,
            String errMsg) {
        // Only the two requests sent here dismiss the progress dialog. The network-error toast is
        // shown for every tag.
        if (requestTag == 3 || requestTag == 174) {
            SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
        }

        ToastUtil.showNetError(mActivity, requestTag, requestId, errCode, errMsg);
        if (requestTag == 174) {
            Log.e("", "" + errMsg);
        }
    }

    /**
     * Download callbacks from INetListener do nothing; this processor reacts only to request
     * replies and request errors.
     */
    @Override
    public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {
    }

    @Override
    public void onDownLoadStatus(INetListener.DownLoadStatus downLoadStatus, int requestId) {
    }

}
