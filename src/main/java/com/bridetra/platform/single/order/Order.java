/*
 * Represents one payment order and drives it from creation to a reported result. It stores itself
 * through OrderDao, sends make-order and query requests, and turns server replies or SMS payment
 * outcomes into a status string. It then sends a DKOrderInfoData report to the pay controller's
 * handleRechargeResult. Status "3" is treated as success, "2" as failure and "1" as still dealing;
 * code 3010 reports success, while 3011 covers both failure and pending cases. The public isSend
 * and isBlocked flags are read by the 60-second watchdog in run and by the query-response handler,
 * so their values at those moments decide what gets reported.
 */
package com.bridetra.platform.single.order;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.callback.OrderStatusCallback;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core.SdkManager2;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.CardPayResponse;
import com.bridetra.platform.single.pay.view.PayDialog;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.PayChannelUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.util.WeixinPayHelper;

import java.io.Serializable;

/**
 * Acts as its own network listener for order queries and as the Runnable for the payment watchdog.
 */
public class Order implements INetListener, OrderPersistence,
        OrderServerSync, Serializable, Runnable {
    public String order_id;
    public String desc;
    public String order_time;
    /**
     * Numeric state kept as text; this class writes "1", "2" or "3" and branches on "2" and "3".
     */
    public String status;
    public String channel;
    public String price;
    public String item_id;
    public String item_name;
    public String userdata = "";
    public boolean timeout = false;
    public long query_latest;
    /**
     * When true, a query reply without a final state is reported as dealing instead of being left
     * for another query.
     */
    public boolean lastQuery = false;
    public OrderStatusCallback oscb = null;
    /**
     * When set, a query reply is reported as success using the server's price, and the watchdog in
     * run reports nothing.
     */
    public boolean isSend = false;
    /**
     * Checked before isSend in onNetResponse: any query reply is then reported as failure, and the
     * order is saved with status "2".
     */
    public boolean isBlocked = false;
    public long modify_time;
    public long create_time;

    /**
     * Only the Context constructor sets this. Orders built from a Cursor or an id keep null here,
     * and that null is what reaches OrderDao, PreferenceUtil, the toasts and the dialog.
     */
    private Context mContext = null;
    private int tPeriod = 15;

    private String dkOrderPrice_Original;//原价
    public String dkOrderDiscount_For_Web;//折扣
    public String merchant_id;

    public String getDkOrderPrice_Original() {
        return dkOrderPrice_Original;
    }

    public void setDkOrderPrice_Original(String dkOrderPrice_Original) {
        this.dkOrderPrice_Original = dkOrderPrice_Original;
    }

    public Context getContext() {
        return mContext;
    }


    public Order(Context mContext) {
        super();
        this.mContext = mContext;
    }

    public Order(String order_id) {
        super();
    }

    /**
     * Reads columns by position, so the query behind this cursor must return order id, channel,
     * price, item id, item name, status, description and order time in exactly that order.
     */
    public Order(Cursor c) {
        this.order_id = c.getString(0);
        this.channel = c.getString(1);
        this.price = c.getString(2);
        this.item_id = c.getString(3);
        this.item_name = c.getString(4);
        this.status = c.getString(5);
        this.desc = c.getString(6);
        this.order_time = c.getString(7);

    }

    /**
     * Builds a row for OrderDao. Both time columns take the current time rather than the
     * order_time field, even for an order read back from a cursor.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("channel", this.channel);
        values.put("orderid", this.order_id);
        values.put("itemid", this.item_id);
        values.put("itemname", this.item_name);
        values.put("status", this.status);
        values.put("desc", this.desc);
        values.put("price", this.price);
        values.put("order_time", AppInfoUtil.getCurrentTime());
        values.put("create_time", AppInfoUtil.getCurrentTime());
        return values;
    }

    public void setOrderStatusCallback(OrderStatusCallback cb)
    {
        oscb = cb;
    }
    public long getQuery_latest() {
        return query_latest;
    }

    public void setQuery_latest(long query_latest) {
        this.query_latest = query_latest;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }



    public String getDesc() {
        return desc;
    }



    public void setDesc(String desc) {
        this.desc = desc;
    }



    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }



    /**
     * Handles replies to the order query (tag 4, sent by getOrderInfoFromServer) and ignores every
     * other tag. The blocked and sent flags are checked first and return early; otherwise the
     * error code decides the report. Example: error 0 with order status 3 on a game-card order
     * updates the stored row, reports 3010 and shows the card success dialog.
     */
    @Override
    public void onNetResponse(int requestTag, BaseResponse netResponse, int requestId) {

        switch (requestTag) {
            case 4: {
                final CardPayResponse r = (CardPayResponse) netResponse;
                ToastUtil.showDebug(mContext, "tag:"+r.getRequestTag()+"\nerrorcode:"+r.getErrorCode()+"\nerrormessage:"+r.getErrorString()+"\norderstatus:"+r.getOrderStatus()+"\norderprice:"+r.getOrderPrice(), 1);
                Logger.getLogger(Order.class.getSimpleName()).debug("gamecard_test:onNetResponse price "+this.price+"&"+r.getOrderPrice());
                // Replaces the local status with the server's numeric status as text (3 becomes
                // "3") before any branch reads it.
                this.status = r.getOrderStatus() + "";
                DKOrderInfoData data = new DKOrderInfoData();
                data.setDkOrderPayChannel(PayChannelUtil.getPayChannel(channel));
                data.setDkOrderPrice(this.price);
                data.setDkOrderProductId(this.item_id);
                data.setDkOrderId(this.order_id);
                data.setPayChannelString(channel);

                // A blocked order is failed even if the server says it is paid: status is forced
                // to "2", saved, and 3011 is reported.
                if (isBlocked) {
                    data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                    SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                    if (oscb != null)
                        oscb.closeActivity();
                    this.status="2";
                    updateOrderInfo();
                    SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);
                    return;
                }else if(isSend){
                    data.setDkOrderPrice(String.valueOf(r.getOrderPrice()));
                    data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                    SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                    if (oscb != null){
                        oscb.dismissDialog();
                        oscb.closeActivity();
                    }
                    SdkManager.getInstance().getController().getPayController().handleRechargeResult(3010, data);
                    ToastUtil.show(mContext, "充值成功", Toast.LENGTH_LONG);
                    return;
                }
                // With code 0, a non-final status and lastQuery false, nothing is reported, so
                // another query can still settle the order.
                if (r.getErrorCode() == 0) {
                    if (status.equals("3") || status.equals("2")) {
						/*
                         * Order already has a success/failed state
						 */
                        OrderDao.getInstance(mContext).updateOrderStatus(order_id, status);
                        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                        // The reported price comes from the server reply, not from the local price
                        // field.
                        data.setDkOrderPrice(String.valueOf(r.getOrderPrice()));
                        if (status.equals("3")) {
                            saveLastSuccessThirdPayMethod();
                            // Game-card and Yeepay orders also save the whole order row. Both
                            // branches then report 3010 and show a success dialog, each with its
                            // own text.
                            if(DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD == PayChannelUtil.getPayChannel(channel)||
                                    DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY == PayChannelUtil.getPayChannel(channel)){
                                OrderDao.getInstance(mContext).updateOrder(this);
                                data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                                SdkManager.getInstance().getController().getPayController().handleRechargeResult(3010, data);
                                showPaySuccessDialog("充值卡支付成功,点击返回继续游戏!");
                                ToastUtil.show(mContext, "充值成功", Toast.LENGTH_LONG);
                            }else{
                                data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
                                SdkManager.getInstance().getController().getPayController().handleRechargeResult(3010, data);
                                showPaySuccessDialog("支付成功,点击返回继续游戏!");
                                ToastUtil.show(mContext, "充值成功", Toast.LENGTH_LONG);
                            }
                        } else if (status.equals("2")) {
                            // A failed final state is reported with 3011 and no dialog.
                            data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
                            SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);
                        }
                    } else if (lastQuery) {
						/*
                         * Last query and still no final state: keep the order
						 * as dealing and report it
						 */
                        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                        OrderDao.getInstance(mContext).updateOrderStatus(order_id, "1");
                        // Without an SdkManager2 instance, the report goes out with its order
                        // status left unset.
                        if(SdkManager2.getInstance()!=null)
                        {
                            data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
                        }
                        // The activity is finished for every channel except yeepay, before the
                        // dealing result is reported.
                        if(!channel.equals("yeepay"))
                        {
                            SdkManager.getInstance().getController().getActivity().finish();
                        }
                        SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);

                    }
                }
                // Codes 1001 and 3000 are handled the same way: the order is reported as still
                // dealing with 3011, and no database call is made.
                if (r.getErrorCode() == 1001) {
					/*
					 * Order is in process
					 */
                    SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                    data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
                    SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);
                }
                if (r.getErrorCode() == 3000) {
                    SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                    data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_DEALING);
                    SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Any transport error on a request that used this listener counts as failure. The order is
     * saved with status "2", and 3011 is reported only when SdkManager2 has an instance.
     */
    @Override
    public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
        this.status = "2";//失败
        OrderDao.getInstance(mContext).updateOrder(this);
        DKOrderInfoData data = new DKOrderInfoData();
        data.setDkOrderPayChannel(PayChannelUtil.getPayChannel(channel));
        data.setDkOrderPrice(this.price);
        data.setDkOrderProductId(this.item_id);
        data.setDkOrderId(this.order_id);
        data.setPayChannelString(channel);
        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        if(SdkManager2.getInstance()!=null){
            SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);
        }
    }

    @Override
    public void onDownLoadStatus(DownLoadStatus downLoadStatus, int requestId) {

    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize, long curSize,
                                          int requestId) {

    }

    /**
     * A row id of -1 from insertOrder means the insert failed, so false is returned; saveOrderInfo
     * below does the same insert.
     */
    @Override
    public boolean addOrderInfoToDB() {
        return OrderDao.getInstance(mContext).insertOrder(this) != -1;

    }

    public boolean saveOrderInfo() {
        return OrderDao.getInstance(mContext).insertOrder(this) != -1;
    }

    /**
     * Writes every field through updateOrder and returns false on every call, whatever the
     * outcome.
     */
    @Override
    public synchronized boolean updateOrderInfo() {
        //just record the order status no matter it's updated or not
        OrderDao.getInstance(mContext).updateOrder(this);
        return false;
    }

    /**
     * Marks the order as paid. The block guarded by a status other than "3" runs once per order,
     * so repeated calls do not count or upload the payment twice. Every call still refreshes the
     * stored status, reports 3010 and may show the dialog.
     */
    public void onSMSPaymentSuccess(boolean need_show_dialog) {
        StatisticsReporter.getInstance().report("sms_succ_show", "", "", 1);
        if(!"3".equals(status)) {
            status = "3";
            //保存用户支付记录
            String phone_time = AppInfoUtil.getCurrentDate();
            // Per-SIM spending is recorded only for the cu and ct carrier codes and only when a
            // phone number was found; the payment count and the per-device total are kept for
            // every carrier.
            if ((DKSingleSDKSettings.PHONE_MNC == "cu" || DKSingleSDKSettings.PHONE_MNC == "ct") && SdkManager2.getInstance().isPhoneNumberFound()) {
                OrderDao.getInstance(mContext).savePayMoneyBySim(phone_time, channel, price, false);
            }
            OrderDao.getInstance(mContext).countPayNumber(phone_time,DKSingleSDKSettings.PHONE_MNC,channel,price);
            OrderDao.getInstance(mContext).savePayMoneyByUdid(phone_time,DKSingleSDKSettings.PHONE_MNC, channel, price, false);

            // The paid order is uploaded only when the network is available, and with a null
            // listener, so no reply reaches this object.
            if (NetworkState.isNetworkAvailable()) {
                EventTracker.getInstance(mContext).track("pay_sms_pay_success");
                String customMsg = "";
                // Only the hfb channel sends a fixed custom message; every other channel sends an
                // empty string.
                if ("hfb".equals(channel)) {
                    customMsg = "5328";
                }
                String requestParams = RequestBuilder.getInstance().buildPaidOrderData(
                        channel,
                        order_id,
                        price,
                        item_id,
                        customMsg,
                        desc, userdata);
                NetManagerHolder.getRequester().sendRequest("http://sdk.example/standalone/makeOrder",
                        3,
                        requestParams, null);
            }
        }
        saveLastSuccessThirdPayMethod();
        // Stores the time of a successful cu_sfdx payment at price "10" as epoch milliseconds.
        if("10".equals(price) && "cu_sfdx".equals(channel)) {
            PreferenceUtil.getInstance(mContext).put("dk_cu_sf_ten", Long.valueOf(System.currentTimeMillis()));
        }
        OrderDao.getInstance(mContext).updateOrderStatus(order_id, status);
        DKOrderInfoData data = new DKOrderInfoData();
        data.setDkOrderPayChannel(PayChannelUtil.getPayChannel(channel));
        data.setDkOrderPrice(this.price);
        data.setDkOrderProductId(this.item_id);
        data.setDkOrderId(this.order_id);
        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
        data.setPayChannelString(channel);
        SdkManager.getInstance().getController().getPayController().handleRechargeResult(3010, data);
        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
        // Passing null selects the default carrier-SMS notice in showPaySuccessDialog.
        if (need_show_dialog) {
            showPaySuccessDialog(null);
        }
    }


    /**
     * Fails the order and picks one outcome from the activity's intent extras: the WeixinPayHelper
     * failure path when need_weinxin_show is set, otherwise a toast and a return to the previous
     * view from the cashier desk, otherwise a 3011 report.
     */
    public void onSMSPaymentBlocked() {
        DKOrderInfoData data = new DKOrderInfoData();
        data.setDkOrderPayChannel(PayChannelUtil.getPayChannel(channel));
        data.setDkOrderPrice(this.price);
        data.setDkOrderProductId(this.item_id);
        data.setDkOrderId(this.order_id);
        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        data.setPayChannelString(channel);
        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
        // 设置状态为失败
        this.status = "2";
        // The status is saved before any branch, so the stored row says failed on every path.
        updateOrderInfo();
        if(SdkManager.getInstance().getController().getActivity().getIntent().getBooleanExtra("need_weinxin_show", false))
        {
            WeixinPayHelper.onPayFailed();
        }
        else if(SdkManager.getInstance().getController().getActivity().getIntent().getBooleanExtra("need_cashier_desk_show",false)){
            // Clearing the extra means a later failure in the same activity falls through to the
            // 3011 report.
            SdkManager.getInstance().getController().getActivity().getIntent().putExtra("need_cashier_desk_show",false);
            Toast.makeText(SdkManager.getInstance().getController().getActivity(), ResourceHelper.getString(SdkManager.getInstance().getController().getActivity(), "dk_payment_order_failed_choice_other"), Toast.LENGTH_SHORT).show();
            SdkManager.getInstance().getController().getActivity().onUICommand(ViewType.VT_PayCPWoShopView, EventType.ET_BackToLastView, null, 1);
        }
        else{
            SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);
        }
    }

    /**
     * Works like onSMSPaymentBlocked but has no cashier-desk branch; after the 3011 report it also
     * closes the pay center for the mdo channel.
     */
    public void onSMSPaymentTimeout(int sendStatus) {
        DKOrderInfoData data = new DKOrderInfoData();
        data.setDkOrderPayChannel(PayChannelUtil.getPayChannel(channel));
        data.setDkOrderPrice(this.price);
        data.setDkOrderProductId(this.item_id);
        data.setDkOrderId(this.order_id);
        data.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
        data.setPayChannelString(channel);
        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
        // set status to 2
        this.status = "2";
        updateOrderInfo();
        if(SdkManager.getInstance().getController().getActivity().getIntent().getBooleanExtra("need_weinxin_show", false))
        {
            WeixinPayHelper.onPayFailed();
        }
        else{
            // call callback
            SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, data);
            if("mdo".equals(channel) || "mdo".equals(channel)){
                SdkManager.getInstance().getController().getActivity().closePaycenterActivity();
            }
        }
    }

    /**
     * Sends the new order as request tag 3 with an empty sp type. The caller's listener receives
     * the reply; if this object were passed, onNetResponse would ignore it because it handles only
     * tag 4.
     */
    @Override
    public void uploadOrderInfoToServer(INetListener netlistener) {
        String channel_t = this.channel;
        String order_t = this.order_id;
        String price_t = this.price;
        String itemId_t = this.item_id;
        String sp_type_t = "";
        String desc_t = this.desc;
        String requestParams = RequestBuilder.getInstance().buildMakeOrder(
                channel_t, order_t,
                price_t, itemId_t, sp_type_t, desc_t,userdata);
        NetManagerHolder.getRequester().sendRequest("http://sdk.example/standalone/makeOrder",
                3,
                requestParams, netlistener);
    }

    /**
     * Queries the order by id and channel as tag 4 with this object as listener, so replies land
     * in onNetResponse and errors in onNetResponseErr.
     */
    @Override
    public void getOrderInfoFromServer() {
        String requestParams = RequestBuilder.getInstance().buildQueryOrderParams(
                this.order_id, PayChannelUtil.getPayChannel(this.channel));
        NetManagerHolder.getRequester().sendRequest("http://sdk.example/standalone/queryOrderById",
                4, requestParams, this);
    }

    /**
     * Sleeps on the calling thread, so start it on a worker thread. The flags are checked once,
     * and onSMSPaymentBlocked is posted to the UI thread because it touches the activity and its
     * dialogs.
     */
    @Override
    public void run() {
        try{
            Thread.sleep(60000L);
            /**
             * 60秒后支付结果仍未知，则按拦截失败处理
             */
            if (!isSend && !isBlocked) {
                Logger.getLogger(Order.class.getSimpleName()).debug("run  in");
                SdkManager.getInstance().getController().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSMSPaymentBlocked();
                    }
                });
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null message selects the default notice and makes the button send the success-dialog-close
     * statistics event. Any dismissal, including the button's own, closes the pay center through
     * the dismiss listener.
     */
    public void showPaySuccessDialog(String defaut_message){
        String description= defaut_message!=null?defaut_message:"提交成功,稍后将收到运营商下发的短信提示,此短信可能会有一定时间延迟,请您知晓。";
        final PayDialog payDialog = PayDialog.getInstance(mContext);
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (defaut_message == null) {
                    // 成功关闭弹窗
                    StatisticsReporter.getInstance().report(Constants.EVENT_SUCCESS_DIALOG_CLOSE, "", "", 2);
                }
                payDialog.getDialog().dismiss();
            }
        };
        payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // 关闭支付中心
                SdkManager.getInstance().getController().getActivity().closePaycenterActivity();
            }
        }).setClickListener(cl).showOneButtonDialog("温馨提示", description,
                "返回游戏", cl, false,"Order.showPaySuccessDialog");

    }

    /**
     * Only alipay, quickpay and yeepay are remembered as the last successful method; other
     * channels leave the stored value unchanged.
     */
    public void saveLastSuccessThirdPayMethod(){
        if("alipay".equals(channel)
                ||"quickpay".equals(channel)
                ||"yeepay".equals(channel)) {
            //记录最后的支付成功方式
            PreferenceUtil.getInstance(
                    mContext)
                    .put("share_last_thirdpay_success",
                            channel);
        }
    }

    //上报服务器
    public void uploadOrderInfo(boolean isSuccess){
        // Maps true to status "3" and false to "2", then sends the result as tag 3 with no
        // listener, so the reply is not processed.
        String status_t = isSuccess ? "3" : "2";
        String requestParams = RequestBuilder.getInstance().buildOrderResultParams(
                channel,
                order_id, item_id,
                item_name, userdata, status_t);
        NetManagerHolder.getRequester().sendRequest("http://sdk.example/standalone/makeOrder",
                3, requestParams,
                null);
    }
}
