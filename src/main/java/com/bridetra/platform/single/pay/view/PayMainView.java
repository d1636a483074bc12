/*
 * Drives the checkout screen for one game item inside the container activity. initWithData reads
 * the item and carrier data from the launching Intent, builds an Order and resolves a
 * DKPayChannelViewValue whose view type picks the layout. A first visit either starts an "alipay"
 * or "tencentmm" order at once or lists the supported methods. A restored visit replays the last
 * channel or shows an SMS confirmation. Clicks route to start methods that hand the Order to the
 * container activity, some only after a network fetch. Discount strings loaded beforehand shape
 * both the displayed and the charged prices.
 */
package com.bridetra.platform.single.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.channel.RechargeCardStore;
import com.bridetra.platform.single.channel.ThirdPaySupportDao;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.control.pay.DiscountPayFactory;
import com.bridetra.platform.single.control.pay.PayChannelResolver;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.BindListResponse;
import com.bridetra.platform.single.net.response.FlagResponse;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pay.data.DKPayChannelViewValue;
import com.bridetra.platform.single.pay.data.DKPayOrderValue;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.AppInstallChecker;
import com.bridetra.platform.single.util.ClickGuard;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.CurrentViewRegistry;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.StringUtils;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.view.NetworkToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides its own fields, the class uses mContext, mShowView, mViewType, footView, headCloseView
 * and parentsGuardianshipLink. It also calls findViewById, getResId, setShow, setAddViewStack and
 * the head and foot initialisers. None of these are declared here, so they are inherited.
 */
public class PayMainView extends BasePayView
{
    private TextView titleText;
    private Button gamecardButton, quickpayButton, smsButton, alipayButton;
    private LinearLayout mainLayout, payContainer;
    RelativeLayout hintContainer;
    private LinearLayout recentPayLayout, otherPayLayout;
    private TableLayout recentPayTable, otherPayTable;
    private TextView recentPayLabel, otherPayLabel, titleLabel;
    /**
     * The launching Intent, kept so the SMS routes can add "channel_view_value" to it and pass the
     * same Intent on to the next view.
     */
    private Intent intent;
    private RelativeLayout phoneLayout;
    private RelativeLayout phone2Layout;
    private RelativeLayout discountLayout;
    private RelativeLayout linkLayout;
    private TextView gameNameText, goodsNameText, goodsPriceText, warningText;
    private View dropdownView;
    private Button confirmButton;
    private PopupWindow popupWindow;
    /**
     * The same object as the constructor context. It is the context for preferences, network
     * checks and the drawable lookups in bindPayItem, alongside mContext.
     */
    Context hostContext;

    /**
     * The three items below are Parcelables read in initWithData under "cp_to_bridetra_data",
     * "cm_mdo_data" and "cm_ybk_data". propsInfo must be present, because initOrder and the
     * channel resolution read it without a null check.
     */
    private GamePropsInfo propsInfo;
    private DKCMMdoData mdoData;
    private DKCMYBKData ybkData;
    /**
     * Resolved in initWithData. Its view type becomes mViewType, and it is attached as
     * "channel_view_value" to each Intent this view passes on.
     */
    private DKPayChannelViewValue channelViewValue;
    /**
     * Channel order from DiscountPayFactory.getChannelSequence. It is assigned only on a first
     * visit, so it stays null when the view is restored.
     */
    private String[] discountSequence;
    /**
     * Channels that ThirdPaySupportDao reports as supported. They filter discountSequence,
     * validate lastPayChannel on restore and steer the price line in bindPayItem.
     */
    private List<String> allThirdPayMethods;
    /**
     * Methods actually listed, in display order. The pay1 to pay6 click handlers read this list by
     * index when clicked, so reordering it after binding would change what a row starts.
     */
    private List<String> thirdPayMethods;
    /**
     * Cleared in initWithData when the resolved view type is VT_PayMainOtherView or
     * VT_PayCPWoShopView; otherwise it stays true.
     */
    public boolean smsSupported = true;
    /**
     * Set, together with channelHint, from DiscountPayFactory getPayShow and getPayShowSecond, on
     * a first visit only.
     */
    public String firstPayMethod;
    public String channelHint;
    private TextView loadMoreText;
    /**
     * Discount multipliers held as strings, where "1.00" is treated throughout as no discount.
     * showThirdPayList forces both to "1.00" when they are empty or the device is offline.
     */
    private String alipayDiscount, tencentmmDiscount;
    /**
     * Mirrors the "flag" preference. initWithData reads it, and on each first visit resets it to
     * false and writes it back.
     */
    private boolean flagSaved = false;
    /**
     * Lets the first confirm click through without consulting the 1000 ms ClickGuard window; later
     * confirm clicks are filtered.
     */
    private boolean firstClick = true;
    /**
     * Value of the "PAYMETHOD" extra. On a first visit it can skip the list and start an "alipay"
     * or "tencentmm" order directly.
     */
    public String payMethod;
    /**
     * Built by initOrder from propsInfo. The start methods set its channel, and startAlipayOrder
     * also rewrites its price.
     */
    private Order order;
    private Button wechatButton;
    /**
     * The host activity, cast from the constructor context. It holds needLoadChannleViewValue and
     * lastOrderStatus for the restore path and is passed to EventTracker.
     */
    private DKContainerActivity activity;
    private Logger logger = Logger.getLogger(getClass().getName());
    View.OnClickListener payClickListener = null;

    boolean skipLoad = false;
    private ViewStub thirdPartStub;
    private ViewStub payTipStub;
    /**
     * True when the view is rebuilt after returning from another payment view; initWithData then
     * restores instead of showing the method list.
     */
    public boolean isStill = false;

    /**
     * @param context
     *        host activity
     * @param isStill
     *        whether the view is restored after returning from another view
     */
    public PayMainView(Context context, boolean isStill)
    {
        super(context);
        // The constructor context must be a DKContainerActivity, or this cast throws
        // ClassCastException.
        activity = (DKContainerActivity) context;
        this.isStill = isStill;
        // Registers this instance as the current view in CurrentViewRegistry as soon as it is
        // constructed.
        CurrentViewRegistry.currentView = this;
        this.hostContext = context;
    }

    @Override
    protected void setListener()
    {
    }

    /**
     * Must run before any click or start method, because it fills intent, propsInfo, order and
     * channelViewValue, which every start path reads. The data passed in must be an Intent.
     */
    @Override
    public void initWithData(Object data)
    {
        intent = (Intent) data;
        propsInfo = intent.getParcelableExtra("cp_to_bridetra_data");
        mdoData = intent.getParcelableExtra("cm_mdo_data");
        payMethod = intent.getStringExtra("PAYMETHOD");
        ybkData = intent.getParcelableExtra("cm_ybk_data");
        // initOrder reads propsInfo directly, so a launch without "cp_to_bridetra_data" fails here
        // with a NullPointerException.
        initOrder(propsInfo);
        allThirdPayMethods = ThirdPaySupportDao.getInstance(mContext).getSupportedChannels();
        logger.debug("isStill:"+isStill+"   needload:"+activity.needLoadChannleViewValue);
        // Restore branch: channelViewValue is first taken from the Intent, then replaced by one of
        // the two resolutions below.
        if (isStill)// if back form other sdkview,need to restore the view
        {
            channelViewValue = (DKPayChannelViewValue) intent.getSerializableExtra("channel_view_value");
            // needLoadChannleViewValue is a one-shot flag on the activity. It is cleared here, so
            // only the first restore after it is set re-resolves against the last order's channel.
            if (activity.needLoadChannleViewValue)
            {

                // Remembered for restoreStillView, which replays this channel when the view type
                // is VT_PayMainOtherView; on every other path it stays null.
                lastPayChannel = activity.lastOrderStatus.channel;
                activity.needLoadChannleViewValue = false;

                channelViewValue = new PayChannelResolver().resolvePayView(propsInfo.getPropsId(), propsInfo.getPrice(),
                        mdoData, ybkData, propsInfo.getThirdPay(), SdkManager.getInstance().getController()
                                .getActivity().lastOrderStatus.getChannel());
                logger.debug("channelViewValue2:"+channelViewValue+" lastOrderStatus chanle: "+SdkManager.getInstance().getController().getActivity().lastOrderStatus.getChannel());
            }
            else
            {
                // Without the flag, the restore uses the same factory resolution as a first visit
                // but keeps none of the sequence or show values.
                DiscountPayFactory dpPayFactory = new DiscountPayFactory();
                channelViewValue = dpPayFactory.resolvePayChannelValue(propsInfo.getPropsId(), propsInfo.getPrice(), mdoData, ybkData,
                        propsInfo.getThirdPay());
            }
        }
        else
        {
            DiscountPayFactory dpPayFactory = new DiscountPayFactory();
            channelViewValue = dpPayFactory.resolvePayChannelValue(propsInfo.getPropsId(), propsInfo.getPrice(), mdoData, ybkData,
                    propsInfo.getThirdPay());
            // Only this branch records the sequence and show values, and showThirdPayList needs
            // the sequence to build its list.
            discountSequence = dpPayFactory.getChannelSequence();
            logger.debug("discountSequence from mPayMainBaseWorker:"+StringUtils.transFormStringArray(discountSequence));
            firstPayMethod = dpPayFactory.getPayShow();
            channelHint = dpPayFactory.getPayShowSecond();
        }
        // From here on mViewType follows the resolved channel value rather than the base type from
        // setViewType. It selects the restore branch and the confirm action in onClick.
        mViewType = channelViewValue.getViewType();
        if(ViewType.VT_PayMainOtherView==mViewType)
        {
            logger.debug("短信不支持");
            smsSupported=false;
        }
        if(ViewType.VT_PayCPWoShopView==mViewType)
        {
            logger.debug("短信不支持");
            smsSupported=false;
        }
        logger.debug("channelViewValue.():"+channelViewValue);
        // The whole screen is inflated from the "dk_new_main_payview" layout into mShowView before
        // the child lookups that follow.
        mShowView = (ViewGroup) View.inflate(mContext, ResourceHelper.getLayout(mContext, "dk_new_main_payview"), null);
        hintContainer = (RelativeLayout) mShowView.findViewById(ResourceHelper.getId(mContext, "hintContainer"));
        mainLayout = (LinearLayout) findViewById(getResId("dkMainViewLayout"));
        logger.debug("payMethod:"+payMethod);
        // Read here, but on a first visit it is immediately overwritten with false and saved, so a
        // stored true only carries into restored visits.
        flagSaved = PreferenceUtil.getInstance(hostContext).getBoolean("flag");

        NetworkState.isNetworkAvailable(hostContext);
        if (isStill) // if back form other sdkview,need to restore the view
        {
            restoreStillView();
        }
        else // first access paycenter view
        {
            flagSaved = false;
            PreferenceUtil.getInstance(hostContext).putBoolean("flag", flagSaved);
            // First-visit routing: "alipay" starts that order, and "tencentmm" starts only when
            // the install check passes, otherwise falling back to the list. Any other or empty
            // value shows the list.
            if (StringUtils.haveContent(payMethod))
            {
                if ("alipay".equals(payMethod))
                {
                    prepareAlipayPay();
                }
                else if ("tencentmm".equals(payMethod))
                {

                    if (!AppInstallChecker.isWeChatInstalled(mContext))
                    {
                        showThirdPayList();
                    }
                    else
                    {
                        prepareTencentPay();
                    }

                }
                else
                {
                    showThirdPayList();
                }
            }
            else
            {
                showThirdPayList();
            }


        }
    }

    /**
     * Set once showSmsPayView has inflated the SMS tip panel.
     */
    boolean smsTipShown = false;

    /**
     * Opens the SMS payment view, always after storing channelViewValue in the shared intent. For
     * VT_PayCMGBView the initView call is made from a newly started thread; for every other view
     * type it runs on the calling thread.
     */
    public void switchToSmsView()
    {

        if (mViewType == ViewType.VT_PayCMGBView || mViewType == ViewType.VT_PayCMMMView)
        {

            if (mViewType == ViewType.VT_PayCMGBView)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        intent.putExtra("channel_view_value", channelViewValue);
                        SdkManager.getInstance().getController().getActivity()
                                .initView(ViewType.VT_PayMainSMSView, intent);
                    }
                }).start();
            }
            else
            {
                intent.putExtra("channel_view_value", channelViewValue);
                SdkManager.getInstance().getController().getActivity().initView(ViewType.VT_PayMainSMSView, intent);
            }
        }
        else
        {
            intent.putExtra("channel_view_value", channelViewValue);
            SdkManager.getInstance().getController().getActivity()
                    .initView(ViewType.VT_PayMainSMSView, intent);
        }

    }

    /**
     * Raised when a loaded discount differs from "1.00". It decides whether orders get
     * discoutPrice applied and whether rows show original and discounted prices.
     */
    private boolean isDiscount = false;

    /**
     * Hides this view, keeps it off the view stack and hands the order, together with
     * channelViewValue, to the activity as ET_GOCPWoShopView.
     */
    private void openCpWoShopView()
    {
        setShow(false);
        setAddViewStack(false);
        DKPayOrderValue dkPayOrderValue = new DKPayOrderValue();
        dkPayOrderValue.setDkOrder(order);
        dkPayOrderValue.setDkPayChannelViewValue(channelViewValue);
        SdkManager.getInstance().getController().getActivity()
                .onUICommand(mViewType, EventType.ET_GOCPWoShopView, dkPayOrderValue, getViewId());
    }

    /**
     * restore view
     */
    private void restoreStillView()
    {
        // Rebuilds the screen after returning from another view. The head and foot must be
        // initialised before the link is shown and before the order channel is copied from
        // channelViewValue.
        logger.debug("DKPaycenterMainView viewType = " + mViewType);
        StatisticsReporter.getInstance().report("page_enter_statistics", "", "", 5);
        mainLayout = (LinearLayout) findViewById(getResId("dkMainViewLayout"));

        initHeadView();
        initFootView();
        parentsGuardianshipLink.setVisibility(View.VISIBLE);
        order.setChannel(channelViewValue.getPayChannel());
        // For VT_PayMainOtherView the last channel is replayed only while it is still supported. A
        // null supported list or an unlisted channel returns to the previous view instead.
        if (mViewType == ViewType.VT_PayMainOtherView)
        {
            if (allThirdPayMethods == null || !allThirdPayMethods.contains(lastPayChannel))
            {
                returnToPreviousView();
            }
            else
            {
                // Each replayed branch hides this view and keeps it off the stack before starting,
                // so the started flow takes this screen's place.
                if ("alipay".equals(lastPayChannel))
                {
                    setShow(false);
                    setAddViewStack(false);
                    prepareAlipayPay();
                }
                else if ("quickpay".equals(lastPayChannel))
                {
                    setShow(false);
                    setAddViewStack(false);
                    startQuickpay();
                }
                else if ("tencentmm".equals(lastPayChannel))
                {
                    setShow(false);
                    setAddViewStack(false);
                    order.setChannel("tencentmm");
                    prepareTencentPay();
                }
                else if ("quickpay".equals(lastPayChannel))
                {
                    setShow(false);
                    setAddViewStack(false);
                    StatisticsReporter.getInstance().report(Constants.STAT_PAY_QUICKPAY, "", "", 1);
                    startQuickpay();
                }
                else if ("gamecard".equals(lastPayChannel))
                {
                    setShow(false);
                    setAddViewStack(false);
                    EventTracker.getInstance(activity).track("pay_gamecard");
                    StatisticsReporter.getInstance().report(Constants.STAT_PAY_GAMECARD, "", "", 1);
                    startGameCardPay();
                }
                else if ("yeepay".equals(lastPayChannel) && channelViewValue.isFlagShowYeeCard())
                {
                    setShow(false);
                    setAddViewStack(false);
                    StatisticsReporter.getInstance().report(Constants.STAT_PAY_YEEPAY, "", "", 1);
                    SdkManager.getInstance().getController().getActivity()
                            .initView(ViewType.VT_PayMainPrepaidCardView, propsInfo);
                }
                else
                {
                    returnToPreviousView();
                }
            }
        }
        else if (mViewType == ViewType.VT_PayMainSMSView || mViewType == ViewType.VT_PayCPWoShopView
                || mViewType == ViewType.VT_PayWoReadView)
        {
            if ("mdo".equals(channelViewValue.getPayChannel())
                    || "mdo".equals(channelViewValue.getPayChannel())
                    || "cm_zmzf".equals(channelViewValue.getPayChannel()))
            {
                order.setChannel(channelViewValue.getPayChannel());
                showMdoSmsDialog();
            }
            else
            {
                order.setChannel(channelViewValue.getPayChannel());
                showSmsPayView();
            }
        }
        else if (mViewType == ViewType.VT_PayYBKView)
        {
            order.setChannel(channelViewValue.getPayChannel());
            showSmsPayView();
        }
    }

    /**
     * Hides this view, keeps it off the stack and asks the activity to switch views with
     * switchView(false).
     */
    private void returnToPreviousView()
    {
        Intent data = new Intent();
        data.putExtra("cp_to_bridetra_data", propsInfo);
        data.putExtra("channel_view_value", channelViewValue);
        setShow(false);
        setAddViewStack(false);
        SdkManager.getInstance().getController().getActivity().switchView(false);

    }

    /**
     * Builds a separate Order so the shared order keeps its price and only the copy is discounted.
     * The channel comes from the "tencentpay_name" preference, which defaults to "tencentmm".
     */
    public void startTencentMMOrder()
    {
        String tencentPayMethod = PreferenceUtil.getInstance(hostContext).getString("tencentpay_name", "tencentmm");
        order.setChannel(tencentPayMethod);

        Order tencentOrder = new Order(hostContext);
        tencentOrder.setChannel(order.channel);
        tencentOrder.setOrder_id(order.order_id);
        tencentOrder.setItem_id(order.item_id);
        tencentOrder.item_name = order.item_name;

        tencentOrder.setDesc(order.desc);
        tencentOrder.userdata = order.userdata;
        tencentOrder.setPrice(order.price);
        // The undiscounted price is recorded on the copy before any discount is applied to it.
        tencentOrder.setDkOrderPrice_Original(order.getPrice());
        if (isDiscount)
        {

            tencentOrder.setPrice(StringUtils.discoutPrice(tencentOrder.getPrice(), tencentmmDiscount));
        }
        // The web tag for the discount is "DK", then the digits after the decimal point, then "DK"
        // again, so "0.85" gives "DK85DK". It is set only when the discount has content and is not
        // "1.00".
        String tmp="DK";
        if (!"1.00".equals(tencentmmDiscount) && StringUtils.haveContent(tencentmmDiscount))
        {

            tmp +=tencentmmDiscount.substring(tencentmmDiscount.indexOf(".") + 1);
            tmp+="DK";
            tencentOrder.dkOrderDiscount_For_Web=tmp;
        }
        SdkManager.getInstance().getController().getActivity()
                .onUICommand(mViewType, EventType.ET_GOTencentMMView, tencentOrder, getViewId());
    }

    /**
     * Unlike startTencentMMOrder, this changes the shared order in place. Its original price is
     * recorded, then the price is replaced by the discounted one when isDiscount is set. A
     * progress dialog is shown before the activity receives ET_GOAlipayView.
     */
    public void startAlipayOrder()
    {
        SdkManager.getInstance().getController().getActivity().showProgressDialog("正在加载中...");
        order.setDkOrderPrice_Original(order.getPrice());
        if (isDiscount)
        {
            order.setPrice(StringUtils.discoutPrice(order.getPrice(), alipayDiscount));
        }
        // Same tag rule as the "tencentmm" order, built from alipayDiscount, so "0.90" yields
        // "DK90DK".
        String tmp="DK";
        if (!"1.00".equals(alipayDiscount) && StringUtils.haveContent(alipayDiscount))
        {
            tmp += alipayDiscount.substring(alipayDiscount.indexOf(".") + 1);
            tmp+="DK";
            order.dkOrderDiscount_For_Web=tmp;
        }
        order.setChannel("alipay");
        SdkManager.getInstance().getController().getActivity()
                .onUICommand(mViewType, EventType.ET_GOAlipayView, order, getViewId());

    }

    /**
     * Quick pay always starts by fetching the binding list in startQuickpayBinding.
     */
    public void startQuickpay()
    {
        startQuickpayBinding();
    }

    @Override
    public void onError(EventType event, int errorCode)
    {
    }

    /**
     * Shows the SMS confirmation panel for the current item. A ViewStub can be inflated only once,
     * so this must run at most once per view instance.
     */
    private void showSmsPayView()
    {
        StatisticsReporter.getInstance().report("sms_show", "", "", 1);
        // When SCREEN_ORIENT is 0, the view is flagged thin before the stub is inflated.
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
        {
            setThinFlag(true);
        }
        smsTipShown = true;
        thirdPartStub = (ViewStub) findViewById(getResId("dkPaySMSTip"));
        thirdPartStub.inflate();
        goodsNameText = (TextView) findViewById(getResId("dkTxtGoodsName"));
        gameNameText = (TextView) findViewById(getResId("dkTxtGameName"));
        goodsPriceText = (TextView) findViewById(getResId("dkTxtGoodsPrice"));
        warningText = (TextView) findViewById(getResId("dkTxtWarning"));
        confirmButton = (Button) findViewById(getResId("dkBtnConfirmPay"));
        confirmButton.setOnClickListener(this);
        if (propsInfo != null)
        {
            goodsNameText.setText(propsInfo.getTitle());
            gameNameText.setText(AppInfoUtil.getAppName(mContext));
            // The layout supplies the price and warning texts as format templates, and the item
            // price is substituted into them.
            goodsPriceText.setText(String.format(goodsPriceText.getText().toString(), propsInfo.getPrice()));
            warningText.setText(String.format(warningText.getText().toString(), propsInfo.getPrice()));
        }
        dropdownView = findViewById(getResId("dk_pay_dropdown"));
        dropdownView.setBackgroundResource(ResourceHelper.getDrawable(mContext, "new_bg_popup1"));
        PhoneUtil.MNCType mnc = PhoneUtil.getOperatorType(mContext);
        // The dropdown icon and label follow the operator type reported by PhoneUtil; for any
        // other operator type the layout defaults stay.
        if (PhoneUtil.MNCType.ChinaMobile == mnc)
        {
            ((ImageView) dropdownView.findViewById(getResId("dropdown_iv")))
                    .setImageResource(ResourceHelper.getDrawable(mContext, "pay_sms_cm_icon"));
            ((TextView) dropdownView.findViewById(getResId("dropdown_tv")))
                    .setText(mContext.getString(ResourceHelper.getString(mContext, "dk_payment_sms_cm")));
        }
        else if (PhoneUtil.MNCType.ChinaTelcom == mnc)
        {
            ((ImageView) dropdownView.findViewById(getResId("dropdown_iv")))
                    .setImageResource(ResourceHelper.getDrawable(mContext, "pay_sms_ct_icon"));
            ((TextView) dropdownView.findViewById(getResId("dropdown_tv")))
                    .setText(mContext.getString(ResourceHelper.getString(mContext, "dk_payment_sms_ct")));
        }
        else if (PhoneUtil.MNCType.ChinaUnicom == mnc)
        {
            ((ImageView) dropdownView.findViewById(getResId("dropdown_iv")))
                    .setImageResource(ResourceHelper.getDrawable(mContext, "pay_sms_cu_icon"));
            ((TextView) dropdownView.findViewById(getResId("dropdown_tv")))
                    .setText(mContext.getString(ResourceHelper.getString(mContext, "dk_payment_sms_cu")));
        }

        // The arrow is hidden, and no listener is set on the dropdown here, so it only shows the
        // operator.
        dropdownView.findViewById(getResId("dropdown_arrow_iv")).setVisibility(View.GONE);
        // the listener is created but never attached to a view
        View.OnClickListener dropdownListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Fetches a fresh supported list, dropping "yeepay" when the prepaid card is not
                // allowed and "tencentmm" when the install check fails. An empty result shows a
                // toast; otherwise ET_TransverseToOther is sent with this view's hashCode as the
                // id.
                List<String> allThirdPayMethods = ThirdPaySupportDao.getInstance(mContext)
                        .getSupportedChannels();
                if (!channelViewValue.isFlagShowYeeCard() && allThirdPayMethods.contains("yeepay"))
                {
                    allThirdPayMethods.remove("yeepay");
                }
                if (!AppInstallChecker.isWeChatInstalled(mContext) && allThirdPayMethods.contains("tencentmm"))
                {
                    allThirdPayMethods.remove("tencentmm");
                }
                if (allThirdPayMethods.isEmpty())
                {
                    ToastUtil.show(activity, "暂无其他支付方式,请稍后再试");
                }
                else
                {
                		SdkManager.getInstance().getController()
                        .updateView(EventType.ET_TransverseToOther, null, PayMainView.this.hashCode());
                }
                // The confirm button is made clickable again on either outcome.
                confirmButton.setClickable(true);
            }
        };
    }

    /**
     * Shows the confirmation dialog used for the "mdo" and "cm_zmzf" channels inside the main
     * layout, after hiding the guardianship link and the foot.
     */
    private void showMdoSmsDialog()
    {
        StatisticsReporter.getInstance().report("mdo_show", "", "", 1);
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
        {
            setThinFlag(true);
        }
        parentsGuardianshipLink.setVisibility(View.GONE);
        footView.setVisibility(View.GONE);
        findViewById(ResourceHelper.getId(mContext, "dk_pay_dialog_pane")).setVisibility(View.VISIBLE);
        TextView messageText = (TextView) findViewById(ResourceHelper.getId(mContext, "dk_dialog_tv_main"));
        // The message inserts the app name, the item title and the item price, with the price used
        // twice.
        messageText.setText(String.format(
                "     您将购买    \"%s\"  %s,信息费%s元,需要发送一条短信%s元/条(不含通信费),是否确认？",
                AppInfoUtil.getAppName(mContext), propsInfo.getTitle(), propsInfo.getPrice(), propsInfo.getPrice()));
        messageText.setGravity(Gravity.NO_GRAVITY);
        // Only the second dialog button is kept. It becomes confirmButton, so onClick treats it
        // like the SMS confirm button.
        findViewById(ResourceHelper.getId(mContext, "dk_dialog_btn1")).setVisibility(View.GONE);
        confirmButton = (Button) findViewById(ResourceHelper.getId(mContext, "dk_dialog_btn2"));
        confirmButton.setText("确认");
        confirmButton.setOnClickListener(this);
    }

    /**
     * Splits the given methods into a recent section of at most one method and an other section.
     * When no recent method matches, the recent section is hidden and every method goes to the
     * other section.
     */
    private void showRecentAndOther(List<String> thirdpayMethods)
    {
        recentPayLabel = (TextView) findViewById(getResId("dkTxtRecentPaymethod"));
        otherPayLabel = (TextView) findViewById(getResId("dkTxtOtherPaymethod"));
        recentPayLayout = (LinearLayout) findViewById(getResId("pay_recent_linearlayout"));
        otherPayLayout = (LinearLayout) findViewById(getResId("pay_other_linearlayout"));
        otherPayLayout.setVisibility(View.VISIBLE);

        recentPayTable = (TableLayout) findViewById(getResId("pay_recent_tablelayout"));
        otherPayTable = (TableLayout) findViewById(getResId("pay_other_tablelayout"));

        List<String> recentPayMethods = new ArrayList<String>();

        // moveRecentPayMethod removes the recent method from thirdpayMethods, so the two sections
        // never show the same method.
        moveRecentPayMethod(recentPayMethods, thirdpayMethods);

        if (recentPayMethods.isEmpty())
        {
            recentPayLayout.setVisibility(View.GONE);
            otherPayLabel.setText("选择支付方式");
            fillPayLayout(thirdpayMethods, otherPayLayout);
        }
        else
        {
            fillPayLayout(recentPayMethods, recentPayLayout);
            fillPayLayout(thirdpayMethods, otherPayLayout);
        }
    }

    /**
     * Moves the last successfully used pay method from the sequence into the recent list.
     */
    private void moveRecentPayMethod(List<String> recentPayMethods, List<String> sequence)
    {
        // For example, with sequence [alipay, tencentmm, quickpay] and "tencentmm" stored, recent
        // becomes [tencentmm] and sequence becomes [alipay, quickpay]. A stored value that is
        // absent from the sequence, or null, changes nothing because no item equals it.
        String recent = PreferenceUtil.getInstance(mContext).getString("share_last_thirdpay_success");
        if (!"".equals(recent))
        {
            String recentMethod = null;
            for (String item : sequence)
            {
                if (item.equals(recent))
                {
                    recentMethod = item;
                    break;
                }
            }
            if (recentMethod != null)
            {
                recentPayMethods.add(recentMethod);
                sequence.remove(recentMethod);
            }
        }
    }

    /**
     * Lays the methods out in rows of 3 when SCREEN_ORIENT is 0, and in rows of 2 otherwise.
     */
    private void fillPayTable(List<String> methods, TableLayout tableLayout)
    {
        int col;
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
        {
            col = 3;
        }
        else
        {
            col = 2;
        }
        // Ceiling division: 5 methods with 3 columns give 5 / 3 + 1 = 2 rows, while 6 methods give
        // exactly 2.
        int rowCount = methods.size() % col == 0 ? methods.size() / col : methods.size() / col + 1;
        for (int row = 0; row < rowCount; row++)
        {
            TableRow tableRow = new TableRow(mContext);
            // Full rows take col items and the last row takes the remainder; for 5 methods and 3
            // columns, row 0 holds 3 and row 1 holds 5 - 3 = 2.
            int colOnThisRow = methods.size() - row * col >= col ? col : methods.size() - row
                    * col;
            for (int cIndex = 0; cIndex < colOnThisRow; cIndex++)
            {
                String method = methods.get(row * col + cIndex);
                View itemView = LayoutInflater.from(mContext).inflate(
                        ResourceHelper.getLayout(mContext, "dk_new_payment_item"), null,
                        false);
                // Icon and label resources are looked up by a name built from the method string.
                // If either lookup returns 0, the item is still added but keeps its layout
                // defaults and gets no click listener.
                int iconResId = ResourceHelper.getDrawable(mContext, "pay_other_" + method
                        + "_icon");
                int labelId = ResourceHelper.getString(mContext, "channel_" + method);
                if (iconResId != 0 && labelId != 0)
                {
                    ((ImageView) itemView
                            .findViewById(ResourceHelper.getId(mContext, "item_img")))
                            .setImageResource(iconResId);
                    ((TextView) itemView
                            .findViewById(ResourceHelper.getId(mContext, "item_name")))
                            .setText(labelId);
                    Button button = (Button) itemView.findViewById(ResourceHelper
                            .getId(mContext, "item_main"));
                    // The method string is stored as the button tag, and onClick reads it back to
                    // decide which payment to start.
                    button.setTag(method);
                    button.setOnClickListener(this);
                }
                tableRow.addView(itemView);
            }
            tableLayout.addView(tableRow);
        }
    }

    /**
     * Shows the i-th method in the existing child "include_id" + i, counting from 1, so the layout
     * must hold at least as many such children as there are methods.
     */
    private void fillPayLayout(List<String> thirdpayMethods,
                               LinearLayout linearLayout)
    {
        for (int i = 1; i <= thirdpayMethods.size(); i++)
        {
            String method = thirdpayMethods.get(i - 1);
            final View itemView = linearLayout
                    .findViewById(ResourceHelper.getId(mContext, "include_id"
                            + i));
            // The child is made visible before the resource check, so a method without an icon or
            // label leaves a visible slot with layout defaults.
            itemView.setVisibility(View.VISIBLE);
            int iconResId = ResourceHelper.getDrawable(mContext, "pay_other_" + method
                    + "_icon");
            int labelId = ResourceHelper.getString(mContext, "channel_" + method);
            if (iconResId != 0 && labelId != 0)
            {
                ImageView icon = (ImageView) itemView
                        .findViewById(ResourceHelper
                                .getId(mContext, "item_img"));
                icon.setImageResource(iconResId);
                ((TextView) itemView.findViewById(ResourceHelper.getId(
                        mContext, "item_name"))).setText(labelId);
                Button button = (Button) itemView
                        .findViewById(ResourceHelper.getId(mContext,
                                "item_main"));
                button.setTag(method);
                button.setOnClickListener(this);
                // When the install check fails, the "tencentmm" slot stays visible but shows the
                // disabled icon, and its button is made unclickable.
                if (!AppInstallChecker.isWeChatInstalled(mContext) && "tencentmm".equals(method))
                {
                    icon.setImageResource(ResourceHelper.getDrawable(mContext,
                            "pay_other_tencentmm_icon_unable"));
                    button.setClickable(false);
                }
            }
        }
    }

    /**
     * Set the parent link
     */
    private void setupGuardianshipLink(RelativeLayout layout)
    {
        // parentsGuardianshipLink is a shared field. Each call repoints it at the copy inside the
        // given layout, so the latest caller decides which copy later visibility changes affect.
        parentsGuardianshipLink = (TextView) layout.findViewById(getResId("dk_tv_link_parents_guardianship"));
        parentsGuardianshipLink.setVisibility(View.VISIBLE);

        // The touch listener only changes the text color on press and on release. It returns
        // false, so the click listener below still fires.
        parentsGuardianshipLink.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        parentsGuardianshipLink.setTextColor(Color.parseColor("#007BF4"));
                        break;
                    case MotionEvent.ACTION_UP:
                        parentsGuardianshipLink.setTextColor(Color.parseColor("#1f8cf8"));
                        break;
                }
                return false;
            }
        });

        parentsGuardianshipLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The URL comes from the "parenturl" preference. A null or empty value shows a
                // short toast from a string resource; anything else is opened through
                // AppInfoUtil.openUrl.
                String url = PreferenceUtil.getInstance(mContext).getString("parenturl");
                if (url == null || url.equals(""))
                {
                    Toast.makeText(mContext, ResourceHelper.getString(mContext, "dk_payment_yeepay_net_error"),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    AppInfoUtil.openUrl(url, mContext, "parents_guardianship");
                }
            }
        });

    }

    /**
     * Set only when a restore re-resolves against the last order's channel, and replayed by
     * restoreStillView.
     */
    private String lastPayChannel;

    /**
     * Builds the list of selectable methods and wires the pay rows and the expand toggle.
     * Discounts and filters must be settled before the rows are bound, because bindPayItem reads
     * isDiscount and thirdPayMethods.
     */
    private void showThirdPayList()
    {
        StatisticsReporter.getInstance().report("page_enter_statistics", "", "", 6);
        StatisticsReporter.getInstance().report("cashier_show", "", "", 1);
        initHeadView();
        initFootView();
        // The list screen hides the foot, the close button and the link; the link is shown again
        // once setupGuardianshipLink binds it to its layout.
        footView.setVisibility(View.GONE);
        headCloseView.setVisibility(View.GONE);
        parentsGuardianshipLink.setVisibility(View.GONE);

        thirdPayMethods = new ArrayList<String>();
        ArrayList<String> methods = new ArrayList<String>();
        // If discountSequence or allThirdPayMethods is null, the exception is caught and
        // thirdPayMethods stays the empty list created above.
        try
        {
            for (String method : discountSequence)
            {
                if (!"phone_sms".equals(method))
                {
                    methods.add(method);
                }
            }
            // retainAll keeps the sequence order but drops unsupported entries. For example,
            // sequence [phone_sms, alipay, yeepay, quickpay] with supported [quickpay, alipay]
            // gives [alipay, quickpay], since "phone_sms" was already skipped.
            methods.retainAll(allThirdPayMethods);
            thirdPayMethods = methods;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        logger.debug("allThirdPayMethods:"+allThirdPayMethods);
        logger.debug("retainAll:"+thirdPayMethods);
        alipayDiscount = ThirdPaySupportDao.getInstance(mContext).getAlipayDiscount();
        tencentmmDiscount = ThirdPaySupportDao.getInstance(mContext).getTencentDiscount();

        // Offline, both discounts fall back to "1.00", so the list shows no discount and
        // isDiscount stays false.
        if (!StringUtils.haveContent(alipayDiscount) || !NetworkState.isNetworkAvailable(hostContext))
        {
            alipayDiscount = "1.00";
        }
        if (!StringUtils.haveContent(tencentmmDiscount) || !NetworkState.isNetworkAvailable(hostContext))
        {
            tencentmmDiscount = "1.00";
        }
        // Recomputed on every call: true when at least one of the two discounts is not "1.00".
        isDiscount = false;
        logger.debug("alipayDiscount:"+alipayDiscount+" tencentmmDiscount"+tencentmmDiscount);
        if (!"1.00".equals(alipayDiscount) || !"1.00".equals(tencentmmDiscount))
        {
            isDiscount = true;
        }


        // Methods that cannot be used right now leave the displayed list: "yeepay" unless the
        // prepaid card is allowed, and "tencentmm" when the install check fails.
        if (!channelViewValue.isFlagShowYeeCard() && thirdPayMethods.contains("yeepay"))
        {
            thirdPayMethods.remove("yeepay");
        }
        if (!AppInstallChecker.isWeChatInstalled(mContext) && thirdPayMethods.contains("tencentmm"))
        {
            thirdPayMethods.remove("tencentmm");
        }
        setThirdPay(true);

        // Only while online is the final list saved as "sequence_nonet", comma-joined with a
        // trailing comma, so [alipay, quickpay] is stored as "alipay,quickpay,".
        if (NetworkState.isNetworkAvailable(hostContext))
        {
            StringBuilder sBuilder = new StringBuilder();
            for (String method : thirdPayMethods)
            {
                sBuilder.append(method);
                sBuilder.append(",");
            }
            String sequence_nonet = sBuilder.toString();
            logger.debug("sequence_nonet:"+sequence_nonet);
            PreferenceUtil.getInstance(hostContext).putString("sequence_nonet",
                    sequence_nonet);

        }
        logger.debug("retainAll:"+thirdPayMethods);
        // Inflates the third-party list stub, which, like the SMS stub, can be inflated only once
        // per view.
        thirdPartStub = (ViewStub) findViewById(getResId("dkPayThirdPart"));
        thirdPartStub.inflate();

        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
        {
            footView.setVisibility(View.GONE);

        }
        goodsNameText = (TextView) findViewById(getResId("dkTxtGoodsName"));
        goodsPriceText = (TextView) findViewById(getResId("dkTxtGoodsPrice"));
        loadMoreText = (TextView) findViewById(getResId("loadmore"));
        phoneLayout = (RelativeLayout) findViewById(getResId("phone"));
        phone2Layout = (RelativeLayout) findViewById(getResId("phone2"));

        discountLayout = (RelativeLayout) findViewById(getResId("pay_discount_layout"));

        // With SCREEN_ORIENT 0 the link lives in "rl_linkParent" and phone2 is hidden; otherwise
        // phone2 hosts the link.
        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
        {
            phone2Layout.setVisibility(View.GONE);
            linkLayout = (RelativeLayout) findViewById(getResId("rl_linkParent"));
            setupGuardianshipLink(linkLayout);
        }
        else
        {
            setupGuardianshipLink(phone2Layout);
        }

        /* 支付选项的布局项 一般都显示前三项 */
        final View pay1 = findViewById(getResId("pay1"));
        // pay1 to pay6 are fixed slots in the inflated layout, and pay4 to pay6 are bound only
        // when the list is expanded.
        final View pay2 = findViewById(getResId("pay2"));
        final View pay3 = findViewById(getResId("pay3"));
        final View pay4 = findViewById(getResId("pay4"));
        final View pay5 = findViewById(getResId("pay5"));
        final View pay6 = findViewById(getResId("pay6"));

        // Up to three methods are bound at once, and the expand toggle is hidden because nothing
        // more can be shown.
        if (thirdPayMethods.size() <= 3)
        {
            loadMoreText.setVisibility(View.GONE);
            for (int i = 1; i <= thirdPayMethods.size(); i++)
            {
                View payItem = findViewById(getResId("pay" + i));
                // 第一个选项的布局的背景是特殊的
                if (i == 1)
                    payItem.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "btn_background_pay_selector_top"));

                // The last slot gets the bottom background only if it is not also the first. With
                // 3 methods, pay1 is top, pay3 is bottom and pay2 keeps its default; with 1
                // method, only the top background is set.
                if (i != 1 && i == thirdPayMethods.size())
                    payItem.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "btn_background_pay_selector_bottom"));

                // index is captured per row, and the listener looks the method up in
                // thirdPayMethods at click time.
                final int index = i - 1;
                bindPayItem(payItem, thirdPayMethods.get(index));

                payItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onPayMethodClicked(thirdPayMethods.get(index));
                    }
                });
            }
        }
        else
        {
            // 如果支付方式超过三种 暂时显示三种不同的支付方式
            for (int i = 1; i <= 3; i++)
            {
                // Only pay1 to pay3 are bound here, and none gets the bottom background, because
                // further rows can follow.
                View payItem = findViewById(getResId("pay" + i));
                // 第一个选项的布局的背景是特殊的
                if (i == 1)
                    payItem.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "btn_background_pay_selector_top"));

                final int index = i - 1;
                bindPayItem(payItem, thirdPayMethods.get(index));

                payItem.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onPayMethodClicked(thirdPayMethods.get(index));

                    }
                });
            }
        }

        // 点击 “显示更多”的控件
        loadMoreText.setOnClickListener(new View.OnClickListener()
        {
            // 决定是不是根据支付方式显示更多条目
            boolean expanding = false;

            // expanding belongs to this single listener and starts false, so the first click
            // expands and each later click flips it.
            @Override
            public void onClick(View v)
            {
                expanding = !expanding;
                // 更多和收起是共同用一个控件做的
                if (thirdPayMethods.size() > 3)
                {
                    // 因为这时候显示的是“收起” 所以控件只做收起的展示 当前显示“收起” 不显示“显示更多”条目
                    String method;
                    // Expanding shows phoneLayout, which is hidden again when SCREEN_ORIENT is 0,
                    // and hides phone2Layout.
                    if (expanding)
                    {
                        loadMoreText.setText("收起   ∧");

                        // 显示更多的控件
                        phoneLayout.setVisibility(View.VISIBLE);
                        // Rebinding repoints the shared parentsGuardianshipLink at the copy inside
                        // phoneLayout.
                        setupGuardianshipLink(phoneLayout);
                        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
                        {
                            phoneLayout.setVisibility(View.GONE);
                        }
                        // 更多和收起是共同用一个控件做的 这里控制不显示
                        phone2Layout.setVisibility(View.GONE);

                        // Slots pay4 to pay6 are bound for lists of 4, 5 or 6 methods. A longer
                        // list reaches the default case, and no extra slot is shown.
                        switch (thirdPayMethods.size())
                        {
                            case 4:
                                method = thirdPayMethods.get(3);
                                bindPayItem(pay4, method);
                                pay4.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        onPayMethodClicked(thirdPayMethods.get(3));
                                    }
                                });
                                pay4.setVisibility(View.VISIBLE);
                                break;
                            case 5:
                                method = thirdPayMethods.get(3);
                                bindPayItem(pay4, method);
                                pay4.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        onPayMethodClicked(thirdPayMethods.get(3));

                                    }
                                });
                                pay4.setVisibility(View.VISIBLE);

                                method = thirdPayMethods.get(4);
                                bindPayItem(pay5, method);
                                pay5.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        onPayMethodClicked(thirdPayMethods.get(4));
                                    }
                                });
                                pay5.setVisibility(View.VISIBLE);

                                break;
                            case 6:
                                method = thirdPayMethods.get(3);
                                bindPayItem(pay4, method);
                                pay4.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        onPayMethodClicked(thirdPayMethods.get(3));
                                    }
                                });
                                pay4.setVisibility(View.VISIBLE);

                                method = thirdPayMethods.get(4);
                                bindPayItem(pay5, method);
                                pay5.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        onPayMethodClicked(thirdPayMethods.get(4));
                                    }
                                });
                                pay5.setVisibility(View.VISIBLE);

                                method = thirdPayMethods.get(5);
                                bindPayItem(pay6, method);
                                pay6.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        onPayMethodClicked(thirdPayMethods.get(5));
                                    }
                                });
                                pay6.setVisibility(View.VISIBLE);
                                break;
                            default:

                                break;
                        }


                    }
                    else
                    {
                        // 因为这时候显示的是“显示更多” 所以控件只做显示更多项目的展示 并且隐藏“收起”
                        pay4.setVisibility(View.GONE);
                        // Collapsing hides the extra slots and moves the link back to
                        // phone2Layout, which is again hidden when SCREEN_ORIENT is 0.
                        pay5.setVisibility(View.GONE);
                        pay6.setVisibility(View.GONE);
                        loadMoreText.setText("显示更多   ∨");
                        phoneLayout.setVisibility(View.GONE);
                        phone2Layout.setVisibility(View.VISIBLE);
                        setupGuardianshipLink(phone2Layout);
                        if (DKSingleSDKSettings.SCREEN_ORIENT == 0)
                        {
                            phone2Layout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Fills in the item title and formats the price into the layout's template text.
        if (propsInfo != null)
        {
            goodsNameText.setText(propsInfo.getTitle());
            goodsPriceText.setText(String.format(goodsPriceText.getText().toString(), propsInfo.getPrice()));

        }

        otherPayLabel = (TextView) findViewById(getResId("dkTxtOtherPaymethod"));
        otherPayLabel.setText("选择支付方式");

    }

    /**
     * Handles a row in the method list. Offline, every method except "phone_sms" is refused with a
     * notice and nothing starts.
     */
    private void onPayMethodClicked(String method)
    {
        Log.e("xxx+pay", "点击的项目是" + method);
        if (!NetworkState.isNetworkAvailable(mContext) && !"phone_sms".equals(method))
        {
            // The offline notice is skipped when ClickGuard reports a click within 2000 ms, so
            // rapid taps do not stack notices.
            if (!ClickGuard.isFastClick(2000L))
            {
                // From API level 24 a plain Toast is used; earlier versions show NetworkToast with
                // its own layout for 4000 ms.
                if (Build.VERSION.SDK_INT >= 24)
                {
                    Toast.makeText(mContext, "无网络连接，请连接网络后再操作", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    NetworkToast networkToast = new NetworkToast();
                    networkToast.setup(mContext, "无网络连接，请连接网络后再操作", 4000L);
                    networkToast.setView(LayoutInflater.from(mContext).inflate(
                            ResourceHelper.getLayout(mContext, "dk_networktoast"), null));
                    networkToast.display();
                }
            }
            return;
        }
        // The "alipay" and "tencentmm" starts each sit behind the 2000 ms ClickGuard check, while
        // the remaining methods start on every click.
        if ("alipay".equals(method))
        {
            Log.e("xxx+pay", "进入点击的方法内");
            if (!ClickGuard.isFastClick(2000L))
            {
                Log.e("xxx+pay", "进入连续点击的方法内");
                StatisticsReporter.getInstance().report(Constants.STAT_PAY_ALIPAY, "", "", 1);
                EventTracker.getInstance(activity).track("pay_alipayquick");
                startAlipayOrder();
            }
        }
        else if ("tencentmm".equals(method))
        {
            if (!ClickGuard.isFastClick(2000L))
            {
                EventTracker.getInstance(activity).track("pay_wechat");
                StatisticsReporter.getInstance().report(Constants.STAT_PAY_WECHAT, "", "", 1);
                startTencentMMOrder();
            }
        }
        else if ("phone_sms".equals(method))
        {
            StatisticsReporter.getInstance().report(Constants.STAT_PAY_SMS, "", "", 1);
            EventTracker.getInstance(SdkManager.getInstance().getController().getActivity())
                    .track("pay_sms_pay");
            // The shared intent carries channelViewValue into the SMS view.
            intent.putExtra("channel_view_value", channelViewValue);
            SdkManager.getInstance().getController().getActivity()
                    .initView(ViewType.VT_PayMainSMSView, intent);
        }
        else if ("quickpay".equals(method))
        {
            StatisticsReporter.getInstance().report(Constants.STAT_PAY_QUICKPAY, "", "", 1);
            startQuickpay();
        }
        else if ("gamecard".equals(method))
        {
            EventTracker.getInstance(activity).track("pay_gamecard");
            StatisticsReporter.getInstance().report(Constants.STAT_PAY_GAMECARD, "", "", 1);
            startGameCardPay();
        }
        else if ("yeepay".equals(method))
        {
            StatisticsReporter.getInstance().report(Constants.STAT_PAY_YEEPAY, "", "", 1);
            SdkManager.getInstance().getController().getActivity()
                    .initView(ViewType.VT_PayMainPrepaidCardView, propsInfo);
        }
    }

    /**
     * Only the two transverse events are handled, and any other event is ignored. Both build a
     * fresh Intent that carries the item and the mdo data.
     */
    @Override
    public void updateWithData(EventType event, Object data)
    {
        if (event == EventType.ET_TransverseToOther || event == EventType.ET_TransverseToSMS)
        {
            Intent transverseIntent = new Intent();
            transverseIntent.putExtra("cp_to_bridetra_data", propsInfo);
            transverseIntent.putExtra("cm_mdo_data", mdoData);
            // viewValue copies only the mdo data, the prepaid card flag and the SMS amount from
            // channelViewValue.
            DKPayChannelViewValue viewValue = new DKPayChannelViewValue();
            viewValue.setCmMdoData(channelViewValue.getCmMdoData());
            viewValue.setFlagShowYeeCard(channelViewValue.isFlagShowYeeCard());
            viewValue.setSmsAmount(channelViewValue.getSmsAmount());
            if (EventType.ET_TransverseToOther == event)
            {
                // The other-methods view gets a channel value rebuilt from the item price by
                // DiscountPayFactory, not the copied one.
                transverseIntent.putExtra("channel_view_value",
                        new DiscountPayFactory().getOtherViewValue(propsInfo.getPrice()));
                SdkManager.getInstance().getController().getActivity()
                        .initView(ViewType.VT_PayMainOtherView, transverseIntent);
            }
            else if (EventType.ET_TransverseToSMS == event)
            {
                viewValue.setViewType(ViewType.VT_PayMainSMSView);
                transverseIntent.putExtra("channel_view_value", viewValue);
                SdkManager.getInstance().getController().getActivity()
                        .initView(ViewType.VT_PayMainSMSView, transverseIntent);
            }
        }
    }

    @Override
    protected void setViewType()
    {
        // Sets the base type; initWithData assigns mViewType again from the resolved channel
        // value.
        this.mViewType = ViewType.VT_PayMainBaseView;
    }

    /**
     * Handles two click sources: the confirm button of the SMS panel or dialog, and the tagged
     * method buttons built by fillPayTable and fillPayLayout.
     */
    @Override
    public void onClick(View v)
    {
        if (confirmButton == v)
        {

            // The first confirm click always passes, and later ones are dropped when ClickGuard
            // reports a click within 1000 ms.
            if (firstClick)
            {
                firstClick = false;
            }
            else if (ClickGuard.isFastClick(1000L))
            {
                return;
            }
            DKPayOrderValue dkPayOrderValue = new DKPayOrderValue();
            dkPayOrderValue.setDkOrder(order);
            dkPayOrderValue.setDkPayChannelViewValue(channelViewValue);
            // VT_PayMainSMSView and VT_PayCPWoShopView send ET_ConfirmSendSMS, VT_PayWoReadView
            // sends ET_GOWoReaderView and VT_PayYBKView sends ET_CM_YBK_VIEW. Any other view type
            // sends nothing.
            if (mViewType == ViewType.VT_PayMainSMSView || mViewType == ViewType.VT_PayCPWoShopView)
            {
                // Only the statistic depends on the channel: "mdo" reports STAT_MDO_CONFIRM, and
                // any other channel reports STAT_SMS_CONFIRM.
                if ("mdo".equals(order.channel))
                {
                    StatisticsReporter.getInstance().report(Constants.STAT_MDO_CONFIRM, "", "", 1);
                }
                else
                {
                    StatisticsReporter.getInstance().report(Constants.STAT_SMS_CONFIRM, "", "", 1);
                }
                SdkManager.getInstance().getController().getActivity()
                        .showProgressDialog("正在购买,请耐心等待...");
                SdkManager.getInstance().getController().getActivity()
                        .onUICommand(mViewType, EventType.ET_ConfirmSendSMS, dkPayOrderValue, getViewId());
            }
            else if (mViewType == ViewType.VT_PayWoReadView)
            {

                SdkManager.getInstance().getController().getActivity()
                        .showProgressDialog("正在购买,请耐心等待...");
                SdkManager.getInstance().getController().getActivity()
                        .onUICommand(mViewType, EventType.ET_GOWoReaderView, dkPayOrderValue, getViewId());

            }
            else if (mViewType == ViewType.VT_PayYBKView)
            {
                SdkManager.getInstance().getController().getActivity()
                        .showProgressDialog("正在购买,请耐心等待...");
                SdkManager.getInstance().getController().getActivity()
                        .onUICommand(mViewType, EventType.ET_CM_YBK_VIEW, dkPayOrderValue, getViewId());
            }

        }
        else if (mainLayout == v || !ClickGuard.isFastClick())
        {

            // Reached when the clicked view is mainLayout or ClickGuard reports no fast click. The
            // tag set in fillPayTable or fillPayLayout picks the method, and an untagged view
            // matches no branch.
            String tag = (String) v.getTag();
            if ("alipay".equals(tag))
            {
                StatisticsReporter.getInstance().report(Constants.STAT_PAY_ALIPAY, "", "", 1);
                EventTracker.getInstance(activity).track("pay_alipayquick");

                startAlipayOrder();
            }
            else if ("yeepay".equals(tag))
            {
                StatisticsReporter.getInstance().report(Constants.STAT_PAY_YEEPAY, "", "", 1);
                SdkManager.getInstance().getController().getActivity()
                        .initView(ViewType.VT_PayMainPrepaidCardView, propsInfo);
            }
            else if ("quickpay".equals(tag))
            {
                StatisticsReporter.getInstance().report(Constants.STAT_PAY_QUICKPAY, "", "", 1);
                startQuickpay();
            }
            else if ("tencentmm".equals(tag))
            {
                // This path sends the shared order with channel "tencentmm" directly, without the
                // discounted copy that startTencentMMOrder builds.
                SdkManager.getInstance().getController().getActivity().showProgressDialog("");
                order.setChannel("tencentmm");
                EventTracker.getInstance(activity).track("pay_wechat");
                StatisticsReporter.getInstance().report(Constants.STAT_PAY_WECHAT, "", "", 1);

                SdkManager.getInstance().getController().getActivity()
                        .onUICommand(mViewType, EventType.ET_GOTencentMMView, order, getViewId());

            }
            else if ("gamecard".equals(tag))
            {
                EventTracker.getInstance(activity).track("pay_gamecard");
                StatisticsReporter.getInstance().report(Constants.STAT_PAY_GAMECARD, "", "", 1);
                startGameCardPay();
            }
        }

    }

    public void initOrder(GamePropsInfo propsInfo)
    {
        // Builds a fresh order from the item, using the title as both description and name, status
        // "0" and the creation time in milliseconds. propsInfo must not be null.
        order = new Order(mContext);
        order.setPrice(propsInfo.getPrice());
        order.setDesc(propsInfo.getTitle());
        order.setItem_id(propsInfo.getPropsId());
        order.item_name = propsInfo.getTitle();
        order.userdata = propsInfo.getUserdata();
        order.setStatus("0");
        order.create_time = System.currentTimeMillis();
    }

    public void startGameCardPay()
    {
        // Shows a progress dialog, then requests the recharge card list, passing the version of
        // the locally stored list.
        SdkManager.getInstance().getController().getActivity().showProgressDialog("正在载入,请稍等...");
        int version = RechargeCardStore.getInstance(mContext).getVersion();
        String requestParams = RequestBuilder.getInstance().buildRechargeCardListParams(version);
        NetManagerHolder.getRequester().sendRequest(
                "https://paysdk.example/standalone/queryRechargeCardList",
                146, requestParams,
                new INetListener()
                {
                    @Override
                    public void onNetResponse(int requestTag,
                            BaseResponse response, int requestId)
                    {
                        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                        FlagResponse flagResp = (FlagResponse) response;
                        // The stored list is replaced only when the response carries data, and the
                        // game card view opens either way.
                        if (flagResp.getData() != null)
                        {
                            RechargeCardStore.getInstance(mContext).save(flagResp);
                        }

                        SdkManager.getInstance()
                                .getController()
                                .getActivity()
                                .initView(
                                        ViewType.VT_PayMainGameCardView,
                                        propsInfo);
                    }

                    @Override
                    public void onNetResponseErr(int requestTag, int requestId,
                            int errorCode, String errorMsg)
                    {
                        // On failure the dialog is closed and the error shown through ToastUtil,
                        // and no view is opened.
                        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                        ToastUtil.showNetError(mContext, requestTag, requestId, errorCode, errorMsg);
                    }

                    @Override
                    public void onDownLoadStatus(
                            INetListener.DownLoadStatus downLoadStatus, int requestId)
                    {

                    }

                    @Override
                    public void onDownLoadProgressCurSize(long totalSize,
                            long curSize, int requestId)
                    {

                    }
                });

    }

    private void startQuickpayBinding()
    {
        // Fetches the quick pay binding list before opening the quick pay view; both callbacks
        // close the progress dialog first.
        SdkManager.getInstance().getController().getActivity().showProgressDialog("正在载入,请稍等...");
        String requestParams = RequestBuilder.getInstance().buildQuickpayBindingParams();
        NetManagerHolder.getRequester().sendRequest(
                "https://paysdk.example/standalone/getQuickpayBindinglist",
                135, requestParams,
                new INetListener()
                {
                    @Override
                    public void onNetResponse(int requestTag,
                            BaseResponse response, int requestId)
                    {
                        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                        BindListResponse bindListResp = (BindListResponse) response;
                        // The cards are assigned to the static QuickpayView.quickPayCards before
                        // VT_PayQuickpayView is opened with the item and channelViewValue.
                        QuickpayView.quickPayCards = bindListResp.getBindList();
                        Intent intent = new Intent();
                        intent.putExtra("cp_to_bridetra_data", propsInfo);
                        intent.putExtra("channel_view_value", channelViewValue);
                        SdkManager
                                .getInstance()
                                .getController()
                                .getActivity()
                                .initView(ViewType.VT_PayQuickpayView,
                                        intent);
                    }

                    @Override
                    public void onNetResponseErr(int requestTag, int requestId,
                            int errorCode, String errorMsg)
                    {
                        SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
                        ToastUtil.showNetError(mContext, requestTag, requestId, errorCode, errorMsg);
                    }

                    @Override
                    public void onDownLoadStatus(
                            INetListener.DownLoadStatus downLoadStatus, int requestId)
                    {

                    }

                    @Override
                    public void onDownLoadProgressCurSize(long totalSize,
                            long curSize, int requestId)
                    {

                    }
                });
    }

    public GamePropsInfo getPropsInfo()
    {
        return propsInfo;
    }

    public void prepareTencentPay()
    {
        // Direct "tencentmm" start used by the first visit and the restore replay. This view is
        // hidden and kept off the stack, and isDiscount is raised only for a discount with content
        // other than "1.00"; it is never cleared here.
        setShow(false);
        setAddViewStack(false);
        tencentmmDiscount = ThirdPaySupportDao.getInstance(mContext).getTencentDiscount();
        if (!"1.00".equals(tencentmmDiscount) && StringUtils.haveContent(tencentmmDiscount))
        {
            isDiscount = true;
        }
        logger.debug("tencentmmDiscount:"+tencentmmDiscount+" isDiscount:"+isDiscount);
        startTencentMMOrder();
    }

    public void prepareAlipayPay()
    {
        // Same steps as prepareTencentPay, using alipayDiscount and startAlipayOrder.
        setShow(false);
        setAddViewStack(false);
        alipayDiscount = ThirdPaySupportDao.getInstance(mContext).getAlipayDiscount();
        if (!"1.00".equals(alipayDiscount) && StringUtils.haveContent(alipayDiscount))
        {
            isDiscount = true;
        }
        startAlipayOrder();
    }

    /**
     * Row views for bindRecentItem, which uses icon, label, discountBadge and priceText, so the
     * caller must set those four before binding.
     */
    class PayItemHolder
    {
        ImageView icon;
        TextView label;
        TextView discountBadge;
        TextView priceText;
        RelativeLayout itemLayout;
    }

    /**
     * Binds one method to a fixed slot: makes the slot visible, decides whether it shows a price,
     * then sets the icon, label and discount badge by method. A method outside the chain below
     * keeps only the price decision.
     */
    private void bindPayItem(View view, String method){
        view.setVisibility(View.VISIBLE);
        ImageView itemImv = (ImageView) view.findViewById(getResId("payicon"));
        TextView label = (TextView) view.findViewById(ResourceHelper.getId(hostContext, "payname"));
        TextView discountBadge = (TextView) view.findViewById(ResourceHelper.getId(hostContext, "discount"));
        TextView priceText = (TextView) view.findViewById(ResourceHelper.getId(hostContext, "price"));
        // 如果开启折扣
        if (isDiscount)
        {
            // 如果有支付宝 或者 微信 显示 原价
            if (allThirdPayMethods.contains("alipay") || allThirdPayMethods.contains("tencentmm"))
            {
                // 如果没有安装微信 只看支付宝的折扣
                if (!AppInstallChecker.isWeChatInstalled(mContext) && allThirdPayMethods.contains("tencentmm"))
                {
                    // 支付宝在支付方式中并且有折扣时显示原价
                    if (thirdPayMethods.contains("alipay") && !"1.00".equals(alipayDiscount))
                    {
                        // Reached when the install check fails but "tencentmm" is supported, so
                        // only the alipay discount counts. The original price appears when
                        // "alipay" is listed with a discount; otherwise the price is hidden.
                        priceText.setText("¥ " + order.getPrice());
                        priceText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        priceText.setVisibility(View.INVISIBLE);
                    }
                }
                else
                {
                    // 如果支付宝在三种支付方式中  并且不是折扣是1.0  微信方式有同样判断
                    // 说明支付宝或者微信中有一个折扣不是1.0 则显示原价
                    if (thirdPayMethods.contains("alipay") && !"1.00".equals(alipayDiscount) || thirdPayMethods.contains("tencentmm") && !"1.00".equals(tencentmmDiscount))
                    {
                        // Otherwise, the original price appears when a listed "alipay" or
                        // "tencentmm" has a discount. If neither does, the price view is left as
                        // it was.
                        priceText.setText("¥ " + order.getPrice());
                        priceText.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                // When neither "alipay" nor "tencentmm" is supported, the price is hidden.
                priceText.setVisibility(View.INVISIBLE);
            }
        }

        // The badge starts hidden. A discounted "alipay" or "tencentmm" row shows it and replaces
        // the price with StringUtils.discoutPrice of the order price, while "quickpay", "gamecard"
        // and "yeepay" rows always hide the price.
        discountBadge.setVisibility(View.INVISIBLE);
        if ("alipay".equals(method))
        {
            itemImv.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_alipay_icon"));
            label.setText("支付宝");
            if (isDiscount && !"1.00".equals(alipayDiscount))
            {
                priceText.setText("¥ " + StringUtils.discoutPrice(order.getPrice(), alipayDiscount));
                discountBadge.setText(StringUtils.changeDiscontName(alipayDiscount));
                discountBadge.setVisibility(View.VISIBLE);
            }
        }
        else if ("tencentmm".equals(method))
        {
            itemImv.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_tencentmm_icon"));
            label.setText("微信支付");
            if (isDiscount && !"1.00".equals(tencentmmDiscount))
            {
                priceText.setText("¥ " + StringUtils.discoutPrice(order.getPrice(), tencentmmDiscount));
                discountBadge.setText(StringUtils.changeDiscontName(tencentmmDiscount));
                discountBadge.setVisibility(View.VISIBLE);
            }

        }
        else if ("phone_sms".equals(method))
        {
            itemImv.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_message_icon"));
            label.setText("话费支付");
        }
        else if ("quickpay".equals(method))
        {
            priceText.setVisibility(View.INVISIBLE);
            itemImv.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_quickpay_icon"));
            label.setText("一键支付");
        }
        else if ("gamecard".equals(method))
        {
            priceText.setVisibility(View.INVISIBLE);
            itemImv.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_gamecard_icon"));
            label.setText("游戏卡");
        }
        else if ("yeepay".equals(method))
        {
            priceText.setVisibility(View.INVISIBLE);
            itemImv.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_yeepay_icon"));
            label.setText("充值卡");
        }
    }

    /**
     * Binds a recent-method row through a holder. Unlike bindPayItem, a set isDiscount always
     * shows the original price, and the "alipay" and "tencentmm" rows show the discounted price
     * and badge without comparing their own discount to "1.00".
     */
    private void bindRecentItem(String method, PayItemHolder holder){
        if (isDiscount)
        {
            holder.priceText.setText("¥ " + order.getPrice());
            holder.priceText.setVisibility(View.VISIBLE);
        }
        holder.discountBadge.setVisibility(View.INVISIBLE);
        if ("alipay".equals(method))
        {
            holder.icon
                    .setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_alipay_icon"));
            holder.label.setText("支付宝");
            if (isDiscount)
            {
                holder.priceText.setText("¥ "
                        + StringUtils.discoutPrice(order.getPrice(), alipayDiscount));
                holder.discountBadge.setText(StringUtils.changeDiscontName(alipayDiscount));
                holder.discountBadge.setVisibility(View.VISIBLE);
            }
        }
        else if ("tencentmm".equals(method))
        {
            holder.icon.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_tencentmm_icon"));
            holder.label.setText("微信支付");
            if (isDiscount)
            {
                holder.priceText.setText("¥ "
                        + StringUtils.discoutPrice(order.getPrice(), tencentmmDiscount));
                holder.discountBadge.setText(StringUtils.changeDiscontName(tencentmmDiscount));
                holder.discountBadge.setVisibility(View.VISIBLE);
            }
        }
        else if ("phone_sms".equals(method))
        {
            holder.icon.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_message_icon"));
            holder.label.setText("话费支付");
        }
        else if ("quickpay".equals(method))
        {
            holder.icon.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_quickpay_icon"));
            holder.label.setText("一键支付");
        }
        else if ("gamecard".equals(method))
        {
            holder.icon
                    .setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_gamecard_icon"));
            holder.label.setText("游戏卡");

        }
        else if ("yeepay".equals(method))
        {
            holder.icon.setBackgroundResource(ResourceHelper.getDrawable(hostContext, "pay_other_yeepay_icon"));
            holder.label.setText("充值卡");
        }

    }


}
