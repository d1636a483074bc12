/*
 * Builds the pay center view for a game item purchase: it reads the item, optional MDO and YBK
 * data and a pay method from an incoming Intent, creates an Order from the item, and resolves
 * which payment channel and view type to show. initWithData must run first, because it sets
 * propsInfo, order and channelViewValue, which setPaycenterLayout, updateWithData and
 * loadRechargeCardList then read. When the resolved type is VT_PayCMGBView or VT_PayCMMMView, the
 * order and channel value go to the container through onUICommand, and this view hides itself and
 * stays off the view stack. Switch events build a new channel value and ask the container to open
 * the other-methods view or the SMS view. The recharge card path fetches the card list over the
 * network, then opens the game card view.
 */
package com.bridetra.platform.single.pay.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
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

import com.bridetra.platform.single.channel.RechargeCardStore;
import com.bridetra.platform.single.channel.ThirdPaySupportDao;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.control.pay.DiscountPayFactory;
import com.bridetra.platform.single.control.pay.PayChannelResolver;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.FlagResponse;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pay.data.DKPayChannelViewValue;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.AppInstallChecker;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the base class's mViewType, mShowView and mContext. setViewType supplies a default
 * type, which initWithData replaces with the type of the resolved channel.
 */
public class PayMainView2 extends BasePayView {

	private TextView otherPaymethodText;
	private LinearLayout recentLayout;
	private LinearLayout otherLayout;
	private TableLayout recentTable;
	private TableLayout otherTable;
	private TextView channelHintText;
	private Button payButtonG;
	private Button payButtonH;
	private Button payButtonI;
	private Button payButtonJ;
	private Button payButtonK;
	private LinearLayout extraLayout;
	private GamePropsInfo propsInfo;// 初始化的时候由外面传进来
	private DKCMMdoData cmMdoData;
	private DKCMYBKData cmYbkData;
	/**
	 * Replaced on every createOrder call. setPaycenterLayout stamps the resolved pay channel on it
	 * before it can be forwarded.
	 */
	private Order order;// 当前订单对象
	/**
	 * Set only by initWithData. Its view type decides which screen is shown, and updateWithData
	 * copies its MDO data, yeepay card flag and SMS amount into new values.
	 */
	private DKPayChannelViewValue channelViewValue;
	private List<String> recentChannles;
	private RelativeLayout top_layout;
	private TextView activity_pay_notyet;
	private RelativeLayout center_layout;
	private RelativeLayout bottom_layout;
	private Intent intent;// 初始化的时候由外面传进来
	/**
	 * Assigned only on the still path, and only when the container activity asked for a reload.
	 */
	private String lastPayChannle;// 上一次的支付方式
	RelativeLayout hintContainer;
	/**
	 * Raw "PAYMETHOD" extra from the incoming Intent, or null if the extra is absent.
	 */
	public String payMethod;
	/**
	 * This field and channelId are assigned only when the view is not still; on the still path
	 * they keep their previous values, null for a new instance.
	 */
	public String channelName;// 支付渠道名称
	public String channelId;// 第二支付渠道
	private ViewStub smsTipStub;
	private ViewStub mdoTipViewStub;
	private TextView goodsNameText;
	private TextView gameNameText;
	private TextView goodsPriceText;
	private TextView warningText;
	private View dropdownView;
	private PopupWindow dropdownPopup;
	private Button confirmButton;
	private LinearLayout mainViewLayout;
	private TextView tipText;
	private TextView recentPaymethodText;
	/**
	 * Decides how initWithData picks the channel value. When true, a pending reload request
	 * re-resolves the channel with the last order's pay channel.
	 */
	public boolean isStill = false;
	View.OnClickListener clickListener = null;
	private Logger logger = Logger.getLogger(getClass().getName());
	private boolean hasFlag = false;
	/**
	 * Cleared by initWithData when the resolved type is VT_PayMainOtherView or VT_PayCPWoShopView;
	 * otherwise it stays true.
	 */
	public boolean smsSupported = true;
	boolean cardSupported = false;
	boolean smsTipShown = false;
	private DKContainerActivity activity;
	Context context;

	/**
	 * context is cast to DKContainerActivity and stored in both activity and context, so any other
	 * Context type throws ClassCastException here.
	 */
	public PayMainView2(Context context, boolean isStill) {
		super(context);
		activity = (DKContainerActivity) context;
		this.isStill = isStill;
		this.context = context;
	}

	/**
	 * data must be an Intent carrying "cp_to_bridetra_data". If that extra is missing, propsInfo is
	 * null and createOrder fails at once. The order is created before the channel is resolved, so
	 * setPaycenterLayout can stamp the channel on it.
	 */
	@Override
	public void initWithData(Object data) {
		intent = (Intent) data;
		propsInfo = (GamePropsInfo) intent
				.getParcelableExtra("cp_to_bridetra_data");
		// The MDO and YBK extras are optional: missing ones leave the fields null, and those nulls
		// are passed to the resolvers below.
		cmMdoData = intent.getParcelableExtra("cm_mdo_data");
		// 获取过来的支付方式
		payMethod = intent.getStringExtra("PAYMETHOD");
		cmYbkData = intent.getParcelableExtra("cm_ybk_data");
		createOrder(propsInfo);
		logger.debug("isStill:" + isStill + "   needload:"
				+ activity.needLoadChannleViewValue);
		// Each branch ends with a resolver assigning channelViewValue. A still view with a pending
		// reload uses PayChannelResolver, any other view uses DiscountPayFactory, and only a
		// non-still view also records the factory's display channel names.
		if (isStill) {
			channelViewValue = (DKPayChannelViewValue) intent
					.getSerializableExtra("channel_view_value");
			// The flag is cleared at once, so only the first still view after it was set
			// re-resolves with the last order's channel. Later still views take the
			// DiscountPayFactory branch.
			if (activity.needLoadChannleViewValue) {
				lastPayChannle = activity.lastOrderStatus.payChannel;
				activity.needLoadChannleViewValue = false;
				PayChannelResolver payChannelResolver = new PayChannelResolver();
				// Besides the item id, price, MDO and YBK data and the third pay setting, this
				// resolver also gets the pay channel of the last order, read through the
				// SdkManager container.
				channelViewValue = payChannelResolver.resolvePayView(
						propsInfo.getPropsId(), propsInfo.getPrice(),
						cmMdoData, cmYbkData, propsInfo.getThirdPay(),
						SdkManager
								.getInstance()
								.getController()
								.getContainer().lastOrderStatus
								.getPayChannel());
				logger.debug("channelViewValue2:" + channelViewValue
						+ " lastOrderStatus chanle: "
						+ SdkManager.getInstance().getController().getContainer().lastOrderStatus.getPayChannel());

			} else {
				DiscountPayFactory factory = new DiscountPayFactory();
				channelViewValue = factory.resolvePayChannelValue(
						propsInfo.getPropsId(), propsInfo.getPrice(),
						cmMdoData, cmYbkData, propsInfo.getThirdPay());
			}
		} else {
			DiscountPayFactory factory = new DiscountPayFactory();
			channelViewValue = factory.resolvePayChannelValue(
					propsInfo.getPropsId(), propsInfo.getPrice(), cmMdoData,
					cmYbkData, propsInfo.getThirdPay());
			channelName = factory.getPayShow();// 支付渠道名称
			channelId = factory.getPayShowSecond();// 第二支付渠道
		}
		// channelViewValue must be non-null here, so every resolver path above has to return a
		// value. Its view type overwrites the default that setViewType set.
		mViewType = channelViewValue.getViewType();
		// Only these two view types turn smsSupported off; any other type leaves it as it was.
		if (ViewType.VT_PayMainOtherView == mViewType) {
			logger.debug("短信不支持");
			smsSupported = false;
		}
		if (ViewType.VT_PayCPWoShopView == mViewType) {
			logger.debug("短信不支持");
			smsSupported = false;
		}
		logger.debug("channelViewValue.():" + channelViewValue);
		// The layout id is looked up by name at runtime through ResourceHelper and inflated with
		// no parent view.
		mShowView = (ViewGroup) View
				.inflate(mContext,
						ResourceHelper.getLayout(
								mContext, "dk_new_main_payview"), null);
		hintContainer = (RelativeLayout) mShowView
				.findViewById(ResourceHelper.getId(mContext, "hintContainer"));
		
		mainViewLayout = (LinearLayout) findViewById(getResId("dkMainViewLayout"));

		logger.debug("payMethod:" + payMethod);
		// Reads the stored boolean under the key "flag" from PreferenceUtil.
		hasFlag = PreferenceUtil.getInstance(context).getBoolean("flag");

		// Runs before setPaycenterLayout, so the network state is initialised before any
		// forwarding to another view can happen.
		NetworkState.init(context);
		// Still or not, the pay center is built from the channel resolved above.
		setPaycenterLayout();
	}
	
	/**
	 * Reports a page entry statistic, builds the other view and the foot view, shows the confirm
	 * text, and stamps the resolved pay channel on the order. Only the VT_PayCMGBView and
	 * VT_PayCMMMView types forward control to the container; every other type keeps this view on
	 * screen.
	 */
	private void setPaycenterLayout(){
		logger.debug("DKPaycenterMainView viewType = " + mViewType);
		StatisticsReporter.getInstance().report("page_enter_statistics", "", "", 5);
		mainViewLayout = (LinearLayout) findViewById(getResId("dkMainViewLayout"));
		setOtherView();
		setFootView();

		pay_confirmText.setVisibility(View.VISIBLE);
		// order must already exist here, which is why initWithData calls createOrder before it
		// resolves the channel and calls this method.
		order.setChannel(channelViewValue.getPayChannel());

		if (mViewType == ViewType.VT_PayCMGBView) {
			// This local Intent shadows the intent field, so the incoming data stays as it was.
			// The receiving view gets the order, with its channel stamped, under "order".
			Intent intent = new Intent();
			intent.putExtra("order", order);
			intent.putExtra("channel_view_value", channelViewValue);
			// Hiding this view and keeping it off the view stack before onUICommand means the
			// container switches away without pushing this view for a later return.
			setShow(false);
			setAddViewStack(false);
			SdkManager
					.getInstance()
					.getController()
					.getContainer().onUICommand(ViewType.VT_PayCMGBView, EventType.ET_GOCMGBView, intent, 0);
		} else if (mViewType == ViewType.VT_PayCMMMView) {
			Intent intent = new Intent();
			intent.putExtra("order", order);
			intent.putExtra("channel_view_value", channelViewValue);
			setShow(false);
			setAddViewStack(false);
			SdkManager
					.getInstance()
					.getController()
					.getContainer()
					.onUICommand(ViewType.VT_PayCMMMView, EventType.ET_GOCMMMView,
							intent, 0);
		}
	}

	private void closeAndSwitchView() {
		Intent intent = new Intent();
		intent.putExtra("cp_to_bridetra_data", propsInfo);
		intent.putExtra("channel_view_value", channelViewValue);
		setShow(false);
		setAddViewStack(false);
		SdkManager.getInstance().getController().getContainer().switchView(false);
	}

	@Override
	public void onError(EventType eventType, int errorCode) {
	}

	public GamePropsInfo getPropsInfo() {
		return this.propsInfo;
	}

	@Override
	protected void setListener() {

	}

	/**
	 * 根据道具信息创建订单
	 */
	public void createOrder(GamePropsInfo propsInfo2) {
		// Each call replaces the previous order. A null argument throws NullPointerException at
		// the first getter, after the new Order has already been assigned.
		order = new Order(mContext);// 订单
		order.setPrice(propsInfo2.getPrice());
		order.setDesc(propsInfo2.getTitle());
		order.setItem_id(propsInfo2.getPropsId());
		// The item title goes into both the description and item_name, so the two always match
		// when created.
		order.item_name = propsInfo2.getTitle();
		order.userdata = propsInfo2.getUserdata();
		order.setStatus("0");
		// Wall-clock milliseconds since the epoch, taken when the order is built rather than when
		// it is paid.
		order.create_time = System.currentTimeMillis();
	}

	private void showSmsTip() {
		StatisticsReporter.getInstance().report("sms_show", "", "", 1);
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			setThinFlag(true);
		}
		smsTipShown = true;
		smsTipStub = (ViewStub) findViewById(getResId("dkPaySMSTip"));
		smsTipStub.inflate();
		goodsNameText = (TextView) findViewById(getResId("dkTxtGoodsName"));
		gameNameText = (TextView) findViewById(getResId("dkTxtGameName"));
		goodsPriceText = (TextView) findViewById(getResId("dkTxtGoodsPrice"));
		warningText = (TextView) findViewById(getResId("dkTxtWarning"));
		confirmButton = (Button) findViewById(getResId("dkBtnConfirmPay"));
		confirmButton.setOnClickListener(this);
		if (propsInfo != null) {
			goodsNameText.setText(propsInfo.getTitle());
			gameNameText.setText(AppInfoUtil.getAppName(mContext));
			goodsPriceText.setText(String.format(goodsPriceText.getText()
					.toString(), propsInfo.getPrice()));
			warningText.setText(String.format(warningText.getText().toString(),
					propsInfo.getPrice()));
		}

		dropdownView = findViewById(getResId("dk_pay_dropdown"));
		dropdownView.setBackgroundResource(ResourceHelper.getDrawable(mContext,
				"new_bg_popup1"));
		PhoneUtil.MNCType mncType = PhoneUtil.getOperatorType(mContext);
		if (PhoneUtil.MNCType.ChinaMobile == mncType) {
			((ImageView) (dropdownView.findViewById(getResId("dropdown_iv"))))
					.setImageResource(ResourceHelper.getDrawable(mContext,
							"pay_sms_cm_icon"));
			((TextView) (dropdownView.findViewById(getResId("dropdown_tv"))))
					.setText(mContext.getString(ResourceHelper.getString(mContext,
							"dk_payment_sms_cm")));
		} else if (PhoneUtil.MNCType.ChinaTelcom == mncType) {
			((ImageView) (dropdownView.findViewById(getResId("dropdown_iv"))))
					.setImageResource(ResourceHelper.getDrawable(mContext,
							"pay_sms_ct_icon"));
			((TextView) (dropdownView.findViewById(getResId("dropdown_tv"))))
					.setText(mContext.getString(ResourceHelper.getString(mContext,
							"dk_payment_sms_ct")));
		} else if (PhoneUtil.MNCType.ChinaUnicom == mncType) {
			((ImageView) (dropdownView.findViewById(getResId("dropdown_iv"))))
					.setImageResource(ResourceHelper.getDrawable(mContext,
							"pay_sms_cu_icon"));
			((TextView) (dropdownView.findViewById(getResId("dropdown_tv"))))
					.setText(mContext.getString(ResourceHelper.getString(mContext,
							"dk_payment_sms_cu")));
		}
		dropdownView.findViewById(getResId("dropdown_arrow_iv")).setVisibility(
				View.GONE);
		/*
		 * 点击'其他方式支付'
		 */
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				List<String> channels = ThirdPaySupportDao.getInstance(mContext)
						.getSupportedChannels();

				if (!channelViewValue.isFlagShowYeeCard()) {
					if (channels.contains("yeepay")) {
						channels.remove("yeepay");
					}
				}

				if (!AppInstallChecker.isWeChatInstalled(mContext)) {
					if (channels.contains("tencentmm")) {
						channels.remove("tencentmm");
					}
				}
				
				if (channels.isEmpty()) {//无其他渠道
					ToastUtil.show(activity, "暂无其他支付方式,请稍后再试");
				}else{//有其他渠道
					SdkManager
					.getInstance()
					.getController()
					.updateView(EventType.ET_TransverseToOther, null, PayMainView2.this.hashCode());
				}

				confirmButton.setClickable(true);
			}
		};

	}
	
	/**
	 * 显示短信确认对话框
	 */
	private void showMdoDialog(){
		
		StatisticsReporter.getInstance().report("mdo_show", "", "", 1);
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			setThinFlag(true);
		}
		pay_confirmText.setVisibility(View.GONE);
		footView.setVisibility(View.GONE);
		findViewById(
				ResourceHelper.getId(mContext, "dk_pay_dialog_pane"))
				.setVisibility(View.VISIBLE);

		TextView mainText = (TextView) findViewById(ResourceHelper.getId(
				mContext, "dk_dialog_tv_main"));
		mainText
				.setText(String
						.format("     您将购买    \"%s\"  %s,信息费%s元,需要发送一条短信%s元/条(不含通信费),是否确认？",
								AppInfoUtil.getAppName(mContext), propsInfo.getTitle(),
								propsInfo.getPrice(), propsInfo.getPrice()));
		mainText.setGravity(0);
		findViewById(
				ResourceHelper.getId(mContext, "dk_dialog_btn1"))
				.setVisibility(View.GONE);

		confirmButton = (Button) findViewById(
				ResourceHelper.getId(mContext, "dk_dialog_btn2"));
		confirmButton.setText("确认");
		confirmButton.setOnClickListener(this);

	}
	
	private void loadPaymentView(List<String> list) {
		recentPaymethodText = (TextView) findViewById(getResId("dkTxtRecentPaymethod"));
		otherPaymethodText = (TextView) findViewById(getResId("dkTxtOtherPaymethod"));
		recentLayout = (LinearLayout) findViewById(getResId("pay_recent_linearlayout"));
		otherLayout = (LinearLayout) findViewById(getResId("pay_other_linearlayout"));
		otherLayout.setVisibility(View.VISIBLE);
		recentTable = (TableLayout) findViewById(getResId("pay_recent_tablelayout"));
		otherTable = (TableLayout) findViewById(getResId("pay_other_tablelayout"));
		
		List<String> recentList = new ArrayList<String>();
		moveRecentPayMethod(recentList, list);
		
		if (recentList.isEmpty()) {//上次成功的渠道列表为空
			recentLayout.setVisibility(View.GONE);
			otherPaymethodText.setText("选择支付方式");
			fillOtherPayMethods(list, otherLayout);
		}else{//上次成功的渠道列表存在的话
			fillOtherPayMethods(recentList, recentLayout);
			fillOtherPayMethods(list, otherLayout);
		}
	}
		
	// 把上次成功的支付渠道从全部列表移到最近列表
	private void moveRecentPayMethod(List<String> recentList, List<String> allList) {
		String thirdPaySuc = PreferenceUtil.getInstance(mContext).getString(
				"share_last_thirdpay_success");
		if(!"".equals(thirdPaySuc)){
			String recentItem =null; 
			for (String item : allList) {
				if (item.equals(thirdPaySuc)) {
					recentItem = item;
					break;
				}
			}
			if (recentItem != null) {
				recentList.add(recentItem);
				allList.remove(recentItem);
			}	
		}
	
	}
	
	private void fillPayMethodTable(List<String> list, TableLayout tablelayout) {
		int paymethodNumInLine;
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			paymethodNumInLine = 3;
		} else {
			paymethodNumInLine = 2;
		}
		int linenumber;// 表格行数
		if (list.size() % paymethodNumInLine == 0)
			linenumber = list.size() / paymethodNumInLine;
		else
			linenumber = list.size() / paymethodNumInLine + 1;// 计算需要的行数

		for (int i = 0; i < linenumber; i++) {
			TableRow tablerow = new TableRow(mContext);
			int recLantity = 0;// 每行的数量
			if (list.size() - i * paymethodNumInLine >= paymethodNumInLine)
				recLantity = paymethodNumInLine;
			else
				recLantity = list.size() - i * paymethodNumInLine;// 剩余个数<默认列数
			// 填充该行
			for (int k = 0; k < recLantity; k++) { // 填充paymathodview
				String otherChannle = list.get((i * paymethodNumInLine + k));

				View paymethodView = LayoutInflater.from(mContext).inflate(
						ResourceHelper.getLayout(mContext, "dk_new_payment_item"),
						null, false);
				int payIconId = ResourceHelper.getDrawable(
						mContext, "pay_other_" + otherChannle + "_icon");
				int payNameId = ResourceHelper.getString(mContext, "channel_"
						+ otherChannle);
				if (!(payIconId == 0 || payNameId == 0)) {// 不支持的渠道直接忽略
					ImageView item_img = (ImageView) paymethodView
							.findViewById(ResourceHelper.getId(mContext,"item_img"));
					item_img.setImageResource(payIconId);
					TextView item_name = (TextView) paymethodView
							.findViewById(ResourceHelper.getId(mContext,"item_name"));
					item_name.setText(payNameId);

					Button item_main = (Button) paymethodView
							.findViewById(ResourceHelper.getId(mContext,"item_main"));
					item_main.setTag(otherChannle);
					item_main.setOnClickListener(this);
				}

				tablerow.addView(paymethodView);
			}
			tablelayout.addView(tablerow);
		} // 填充表格
		
	}

	//包括"最近支付渠道"列表和"其他支付渠道"列表
	private void fillOtherPayMethods(List<String> list, LinearLayout layout) {
		for (int i = 1; i <= list.size(); i++) {
			String otherChannle = list.get(i - 1);// 从0开始算
			final View paymethodView = layout.findViewById(ResourceHelper.getId(mContext,"include_id" + i));
			paymethodView.setVisibility(View.VISIBLE);

			int payIconId = ResourceHelper.getDrawable(
					mContext, "pay_other_" + otherChannle + "_icon");
			int payNameId = ResourceHelper.getString(mContext, "channel_"
					+ otherChannle);
			if (!(payIconId == 0 || payNameId == 0)) {// 不支持的渠道直接忽略
				ImageView item_img = (ImageView) paymethodView
						.findViewById(ResourceHelper.getId(mContext,
								"item_img"));
				item_img.setImageResource(payIconId);
				TextView item_name = (TextView) paymethodView
						.findViewById(ResourceHelper.getId(mContext,
								"item_name"));
				item_name.setText(payNameId);

				Button item_main = (Button) paymethodView
						.findViewById(ResourceHelper.getId(mContext,
								"item_main"));
				item_main.setTag(otherChannle);
				item_main.setOnClickListener(this);
				if (!AppInstallChecker.isWeChatInstalled(mContext)
						&& "tencentmm"
								.equals(otherChannle)) {
					item_img.setImageResource(ResourceHelper.getDrawable(
							mContext,
							"pay_other_tencentmm_icon_unable"));
					item_main.setClickable(false);
				}
			}
		}
	}

	/**
	 * Acts only on ET_TransverseToOther and ET_TransverseToSMS. Any other event type, including
	 * null, does nothing, and object is never read.
	 */
	@Override
	public void updateWithData(EventType eventType, Object object) {

		if (eventType == EventType.ET_TransverseToOther
				|| eventType == EventType.ET_TransverseToSMS) {
			// Uses the same extra keys that initWithData reads: cp_to_bridetra_data, cm_mdo_data
			// and channel_view_value.
			Intent intent = new Intent();
			intent.putExtra("cp_to_bridetra_data", propsInfo);
			intent.putExtra("cm_mdo_data", cmMdoData);
			// The copy carries the current MDO data, yeepay card flag and SMS amount. The
			// other-methods branch replaces it with a fresh value, so only the SMS branch keeps
			// these copied fields.
			DKPayChannelViewValue myChannelViewValue = new DKPayChannelViewValue();
			myChannelViewValue.setCmMdoData(channelViewValue.getCmMdoData());
			myChannelViewValue.setFlagShowYeeCard(channelViewValue
					.isFlagShowYeeCard());
			myChannelViewValue.setSmsAmount(channelViewValue.getSmsAmount());

			if (EventType.ET_TransverseToOther == eventType) {
				DiscountPayFactory factory = new DiscountPayFactory();
				// The other-methods value is derived from the item price alone. No MDO data, card
				// flag or SMS amount from the current channel is carried into it.
				myChannelViewValue = factory.getOtherViewValue(propsInfo
						.getPrice());
				intent.putExtra("channel_view_value", myChannelViewValue);
				SdkManager.getInstance().getController().getContainer()
						.initView(ViewType.VT_PayMainOtherView, intent);
			} else if (EventType.ET_TransverseToSMS == eventType) {
				// Gives the copy the type of the view being opened, so the SMS view receives a
				// value whose type matches it.
				myChannelViewValue.setViewType(ViewType.VT_PayMainSMSView);
				intent.putExtra("channel_view_value", myChannelViewValue);
				SdkManager.getInstance().getController().getContainer()
						.initView(ViewType.VT_PayMainSMSView, intent);
			}
		}

	}

	/**
	 * Default type given to the base class. For every instance that goes through initWithData, it
	 * is replaced by the resolved channel's view type.
	 */
	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayMainBaseView;
	}

	/**
	 * 查询充值卡列表后进入游戏卡支付界面
	 */
	public void loadRechargeCardList() {
		// The progress dialog is dismissed in both the error and success callbacks, so it stays up
		// until the request finishes one way or the other.
		SdkManager.getInstance().getController().getContainer()
				.showProgressDialog("正在载入,请稍等...");
		// The request carries the version of the card list already held by RechargeCardStore.
		int oldNewFlag = RechargeCardStore.getInstance(mContext).getCardListVersion();
		String data = RequestBuilder.getInstance().buildRechargeCardListParams(oldNewFlag);
		NetManagerHolder
				.getRequester()
				.sendRequest("http://sdk.example/standalone/queryRechargeCardList",
						146, data,
						new INetListener() {

							@Override
							public void onNetResponseErr(int requestId,
									int statusCode, int errCode, String msg) {
								// On error only a network error toast is shown; the game card view
								// is not opened and the user stays on this view.
								SdkManager.getInstance().getController().getContainer()
										.dismissProgressDialog();
								ToastUtil.showNetError(mContext, requestId, statusCode, errCode,
										msg);

							}

							@Override
							public void onNetResponse(int requestId,
									BaseResponse responsebean, int statusCode) {
								SdkManager.getInstance().getController().getContainer()
										.dismissProgressDialog();
								// The response is cast to FlagResponse. The store is updated only
								// when the response carries data, but the game card view opens
								// either way, with propsInfo as its data.
								FlagResponse flagResponse = (FlagResponse) responsebean;
								/* 充值卡列表 */
								if (flagResponse.getData() != null) {
									RechargeCardStore.getInstance(mContext).save(flagResponse);
								}

								SdkManager
										.getInstance()
										.getController()
										.getContainer()
										.initView(
												ViewType.VT_PayMainGameCardView,
												propsInfo);

							}

							// Download status and progress callbacks are not needed for this
							// request, so both do nothing.
							@Override
							public void onDownLoadStatus(INetListener.DownLoadStatus status,
									int requestId) {

							}

							@Override
							public void onDownLoadProgressCurSize(long curByte,
									long totalByte, int requestId) {

							}
						});
	}
}
