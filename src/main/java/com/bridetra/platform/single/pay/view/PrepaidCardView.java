/*
 * Payment view for paying an item's price with a prepaid card: the user picks one of three
 * operator tabs, enters a card number and password, and submits. initWithData must run first; it
 * builds an Order from the GamePropsInfo, inflates the layout, picks the operator from the phone's
 * network and from the codes allowed for the price, and selects a default tab. Submitting uploads
 * the order with ET_UploadYeeCardPay, and updateWithData then either uploads again under a new id
 * or saves the order and sends the card request with ET_StartYeeCardPay. The ET_EndYeeCardPay
 * result either queues the order for status checks or records a failure, and onError handles
 * failures of both steps.
 */
package com.bridetra.platform.single.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.channel.ThirdPaySupportDao;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.response.BaseResponse2;
import com.bridetra.platform.single.net.response.CardPayResponse;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pay.data.DKPayChannelViewValue;
import com.bridetra.platform.single.pojos.PayChannelConfig;
import com.bridetra.platform.single.queue.OrderQueue;
import com.bridetra.platform.single.thread.VerifyOrderStatusThread;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.RandomUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.ArrayList;

/**
 * 充值卡支付View
 */
public class PrepaidCardView extends BasePayView implements
        TextView.OnEditorActionListener {
	private Button mobileButton;
	private Button unicomButton;
	private Button telecomButton;
	private Button rechargeButton;
	/**
	 * Set by filterOperators to the first supported button, checked in the fixed order mobile,
	 * unicom, telecom. It stays null when none of the codes is listed, and the onClick call in
	 * initWithData then matches no branch.
	 */
	private Button defaultButton;
	private TextView tipView;

	private DKPayChannelViewValue payChannelValue;

	private EditText cardNumberEdit;

	private EditText cardPasswordEdit;

	/**
	 * Maximum input lengths indexed by operatorType minus 1, which highlightSelectedTab applies as
	 * LengthFilters. Example: operatorType 2 limits the card number to 15 characters and the
	 * password to 19.
	 */
	private int[] cardNumberLengths = { 17, 15, 19 };
	private int[] cardPasswordLengths = { 18, 19, 18 };

	/**
	 * View id of the selected tab, 0 before anything is selected, so the first
	 * changeCardChargeType call is never skipped. detectOperator can also set it without restyling
	 * the tabs.
	 */
	private int selectedButtonId = 0;

	// 供充值接口用的参数,即是更改标签id得到的值
	private int operatorType = 1;
	/**
	 * Built once by createOrder. Each submit gives it a fresh random id, status and times, and the
	 * response handlers update its status.
	 */
	private Order order;
	private GamePropsInfo propsInfo;

	private Logger LOG = Logger.getLogger(getClass().getName());
	
	private String pendingText;
	
	public PrepaidCardView(Context context) {
		super(context);
	}

	@Override
	public void initWithData(Object data) {
		propsInfo = (GamePropsInfo) data;
		PreferenceUtil.getInstance(mContext).putString("share_last_thirdpay",
				"yeepay");
		createOrder(propsInfo);
		mShowView = (ViewGroup) View.inflate(mContext,
		        ResourceHelper.getLayout(mContext, "dk_payment_channel_rechargecard"), null);
		initViews();
		setListener();
		onClick(defaultButton);
	}

	/**
	 * 按顺序依次初始化组件
	 */
	private void initViews() {
		initHeadView();
		initFootView();
		mobileButton = (Button) findViewById(ResourceHelper.getId(mContext,
		        "btnCardRechargeYidong"));
		unicomButton = (Button) findViewById(ResourceHelper.getId(mContext,
		        "btnCardRechargeLiantong"));
		telecomButton = (Button) findViewById(ResourceHelper.getId(mContext,
		        "btnCardRechargeDianxin"));
		rechargeButton = (Button) findViewById(ResourceHelper.getId(mContext,
		        "btnRecharge"));

		tipView = (TextView) findViewById(ResourceHelper.getId(mContext,
		        "tvRechargeTip"));

		cardNumberEdit = (EditText) findViewById(ResourceHelper.getId(mContext,
		        "etCardNumber"));
		cardPasswordEdit = (EditText) findViewById(ResourceHelper.getId(mContext,
		        "etCardPassword"));

		// The item's price is inserted into the dk_payment_hint_yuan format string.
		String tipText = String
		        .format(mContext
		                .getString(ResourceHelper.getString(mContext, "dk_payment_hint_yuan")),
		                        propsInfo.getPrice());
		tipView.setText(tipText);

		cardPasswordEdit.setOnEditorActionListener(this);
		// The first three MNCType cases give 1, 2 and 3, and any other type gives 1.
		// filterOperators may then change the value when that operator's code is not allowed.
		PhoneUtil.MNCType type = PhoneUtil.getOperatorType(mContext);
		switch (type) {
		case ChinaMobile:
			operatorType = 1;
			break;

		case ChinaUnicom:
			operatorType = 2;
			break;
		case ChinaTelcom:
			operatorType = 3;
			break;
		default:
			operatorType = 1;
			break;
		}
		filterOperators();
	}

	@Override
	public void updateWithData(EventType type, Object data) {
		// ET_UploadEndPay with error code 0 and order status 4 draws a new 15-character id and
		// uploads again. Error code 0 with any other status saves the order and sends the card
		// request. A nonzero error code closes the progress dialog and shows a toast.
		if (type == EventType.ET_UploadEndPay) {
			BaseResponse2 br = (BaseResponse2) data;
			ToastUtil.showDebug(mContext, "tag:" + br.getRequestTag() + "\nerrorcode:"
			        + br.getErrorCode() + "\nerrormessage:"
			        + br.getErrorString() + "\norderstatus:" + br.getOrderStatus());
			if (br.getErrorCode() == 0) {
				if (br.getOrderStatus() == 4) {
					// This repeats, with a new id each time, for as long as the server keeps
					// answering status 4.
					this.order.order_id = RandomUtil.randomString(15);
					this.uploadOrder(this.order.order_id);
					return;
				}
				this.order.saveOrderInfo();
				startYeeCardPay();
			} else {
				SdkManager.getInstance().getController().getActivity()
						.dismissProgressDialog();
				ToastUtil
				        .show(mContext, mContext
				                .getString(ResourceHelper.getString(mContext, "dk_payment_error_1001")),
				                        1000);
			}
		} else if (type == EventType.ET_EndYeeCardPay) {
			cardPasswordEdit.setText("");
			CardPayResponse cpr = (CardPayResponse) data;
			ToastUtil.showDebug(mContext, "tag:" + cpr.getRequestTag()
			        + "\nerrorcode:" + cpr.getErrorCode() + "\nerrormessage:"
			        + cpr.getErrorString() + "\norderstatus:" + cpr.getOrderStatus()
			        + "\norderprice" + cpr.getOrderPrice());

			// Converted to a string for the comparisons below, so status 1 becomes "1".
			String orderStatus = cpr.getOrderStatus() + "";
			DKOrderInfoData dkInfo = new DKOrderInfoData();
			dkInfo.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_YEEPAY);
			dkInfo.setDkOrderPrice(order.getPrice());
			dkInfo.setDkOrderProductId(order.item_id);
			dkInfo.setPayChannelString(order.channel);
			if (cpr.getErrorCode() == 0) {
				dkInfo.setDkOrderId(cpr.getOrderId());
				// Status "1" or "3" keeps the progress dialog open and adds the order to
				// OrderQueue for the verify thread. Any other status with error code 0 stores that
				// status, marks the result as failed and reports 3011.
				if (orderStatus.equals("1") || orderStatus.equals("3")) {
					OrderQueue.getInstance().add(order);
					// A single verify thread is kept in Constants. It is created only once and
					// started only while its status is INVALID, so an order added while it runs
					// does not start a second thread.
					if (Constants.verifyThread == null) {
						Constants.verifyThread = new VerifyOrderStatusThread(
						        mContext);
					}
					if (Constants.verifyThread.getStatus().compareTo(
					        VerifyOrderStatusThread.ThreadStatus.INVALID) == 0) {
						new Thread(Constants.verifyThread).start();
					}
				} else {
					SdkManager.getInstance().getController().getActivity()
							.dismissProgressDialog();
					order.setStatus(orderStatus);
					OrderDao.getInstance(mContext).updateOrder(order);
					dkInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
					RequestBuilder.getInstance()
					        .buildRechargeResult(3011, dkInfo);
					SdkManager
                	.getInstance()
                	.getController()
                	.getPayController()
                	.handleRechargeResult(3011,
                			dkInfo);
				}
			} else {
				// A nonzero error code stores status "2" and reports a failure under the local
				// order id, because no server id is used in this branch.
				SdkManager.getInstance().getController().getActivity()
						.dismissProgressDialog();
				order.setStatus("2");
				OrderDao.getInstance(mContext).updateOrder(order);
				dkInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
				dkInfo.setDkOrderId(order.order_id);
				SdkManager.getInstance().getController().getPayController()
				        .handleRechargeResult(3011, dkInfo);
			}
		}
	}

	@Override
	public void onError(EventType eventType, int errorCode) {
		if (EventType.ET_EndYeeCardPay == eventType) {
			cardPasswordEdit.setText("");
			SdkManager.getInstance().getController().getActivity()
					.dismissProgressDialog();
			this.order.setStatus("2");
			OrderDao.getInstance(mContext).updateOrder(this.order);
			ToastUtil
			        .show(mContext, mContext
			                .getString(ResourceHelper.getString(mContext, "dk_payment_yeepay_timeout")),
			                        1000);
		} else if (EventType.ET_UploadYeeCardPay == eventType) {
			SdkManager.getInstance().getController().getActivity()
					.dismissProgressDialog();
			ToastUtil
			        .show(mContext, mContext
			                .getString(ResourceHelper.getString(mContext, "dk_payment_yeepay_net_error")),
			                        1000);

		}
	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayMainPrepaidCardView;
	}

	@Override
	protected void setListener() {
		// The buttons are wired only when mViewType equals the value set in setViewType.
		if (mViewType == ViewType.VT_PayMainPrepaidCardView) {
			mobileButton.setOnClickListener(this);
			unicomButton.setOnClickListener(this);
			telecomButton.setOnClickListener(this);
			rechargeButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mobileButton) {
			changeCardChargeType(mobileButton);
		} else if (v == unicomButton) {
			changeCardChargeType(unicomButton);
		} else if (v == telecomButton) {
			changeCardChargeType(telecomButton);
		} else if (v == rechargeButton) {
			if (!NetworkState.isNetworkAvailable()) {
				ToastUtil.show(mContext,
				        ResourceHelper.getString(mContext, "dk_payment_error_2003"),
				        1000);
				return;
			}
			submitCardRecharge();
		}
	}

	/*
	 * 创建Order对象
	 */
	public void createOrder(GamePropsInfo info) {
		// The order id is not set here; submitCardRecharge sets it along with status "1" on each
		// submit.
		order = new Order(mContext);
		order.setPrice(info.getPrice());
		order.setDesc(info.getTitle());
		order.setItem_id(info.getPropsId());
		order.item_name = info.getTitle();
		order.setChannel("yeepay");
		order.setStatus("0");
		order.create_time = System.currentTimeMillis();
		order.userdata = info.getUserdata();
	}

	/**
	 * When the amounts config is missing or has no entry for the item's price, the host activity
	 * is finished and no tab is hidden. Otherwise the entry's code is split on commas, and each of
	 * "cm", "cu" and "ct" missing from the list hides its button. If the hidden button was the
	 * current operatorType, detectOperator switches to the first listed code.
	 */
	private void filterOperators() {
		PayChannelConfig config = ThirdPaySupportDao
		        .getInstance(mContext).getYeepayInfo();
		if (config == null
		        || !config.amountMap.containsKey(propsInfo.getPrice())) {
			SdkManager.getInstance().getController().getActivity().finish();
			return;
		}
		String supportChannels = config.amountMap.get(propsInfo.getPrice()).getCode();
		
		String[] supportChannelList = supportChannels.split(",");
		// Only a code made up of commas alone gives zero parts: ",,".split(",") has length 0,
		// while "" gives one empty part.
		if (supportChannelList.length < 1) {
			SdkManager.getInstance().getController().getActivity().finish();
			return;
		} else {
			ArrayList<String> list = new ArrayList<String>();
			for (String str : supportChannelList) {
				list.add(str);
			}

			if (!list.contains("cm")) {
				mobileButton.setVisibility(View.GONE);
				if (operatorType == 1) {
					// Example: code "ct,cu" with operatorType 1 hides the first button and
					// highlights the third tab. defaultButton then becomes unicomButton, and the
					// click in initWithData switches the selection to it. When all three codes are
					// listed, defaultButton is mobileButton and that click sets operatorType 1
					// whatever the network gave.
					operatorType = detectOperator(list);
					highlightSelectedTab();
				}
			} else {
				if(defaultButton == null){
					defaultButton = mobileButton;
				}
			}
			if (!list.contains("cu")) {
				unicomButton.setVisibility(View.GONE);
				if (operatorType == 2) {
					operatorType = detectOperator(list);
					highlightSelectedTab();
				}
			} else {
				if(defaultButton == null){
					defaultButton = unicomButton;
				}
			}
			if (!list.contains("ct")) {
				telecomButton.setVisibility(View.GONE);
				if (operatorType == 3) {
					operatorType = detectOperator(list);
					highlightSelectedTab();
				}
			} else {
				if(defaultButton == null){
					defaultButton = telecomButton;
				}
			}
		}
	}

	// 应该默认选择哪种运营商
	private int detectOperator(ArrayList<String> supportChannels) {
		int result = operatorType;
		if (supportChannels.size() > 0) {
			String firstChannel = supportChannels.get(0);
			if (firstChannel.equals("cm")) {
				result = 1;
				selectedButtonId = ResourceHelper.getId(mContext,
				        "btnCardRechargeYidong");
			} else if (firstChannel.equals("cu")) {
				result = 2;
				selectedButtonId = ResourceHelper.getId(mContext,
				        "btnCardRechargeLiantong");
			} else if (firstChannel.equals("ct")) {
				result = 3;
				selectedButtonId = ResourceHelper.getId(mContext,
				        "btnCardRechargeDianxin");
			}
		}
		return result;
	}

	/*
	 * 当用户在界面上改变运营商时，更新相应的状态
	 */
	public void changeCardChargeType(View theButton) {
		if (this.selectedButtonId == theButton.getId()) {
			return;
		}
		this.selectedButtonId = theButton.getId();
		this.resetTabStyles();
		if (this.selectedButtonId == mobileButton.getId()) {
			this.operatorType = 1;

		}
		if (selectedButtonId == unicomButton.getId()) {
			this.operatorType = 2;
		}
		if (this.selectedButtonId == telecomButton.getId()) {
			this.operatorType = 3;
		}
		this.highlightSelectedTab();
	}

	private void resetTabStyles() {
		// Resource 0 removes the background. All three tabs are reset before highlightSelectedTab
		// styles one of them.
		mobileButton.setBackgroundResource(0);
		mobileButton.setTextColor(Color.parseColor("#333333"));

		unicomButton.setBackgroundResource(0);
		unicomButton.setTextColor(Color.parseColor("#333333"));

		telecomButton.setBackgroundResource(0);
		telecomButton.setTextColor(Color.parseColor("#333333"));
	}

	private void highlightSelectedTab() {
		// An operatorType outside 1 to 3 highlights nothing and leaves the current filters in
		// place.
		switch (operatorType) {
		case 1:
			mobileButton.setBackgroundResource(ResourceHelper.getDrawable(
			        mContext, "tab_selected"));
			mobileButton.setTextColor(Color.parseColor("#ffffff"));
			cardNumberEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			        cardNumberLengths[0]) });
			cardPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			        cardPasswordLengths[0]) });
			break;
		case 2:
			unicomButton.setBackgroundResource(ResourceHelper.getDrawable(
			        mContext, "tab_selected"));
			unicomButton.setTextColor(Color.parseColor("#ffffff"));
			cardNumberEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			        cardNumberLengths[1]) });
			cardPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			        cardPasswordLengths[1]) });
			break;
		case 3:
			telecomButton.setBackgroundResource(ResourceHelper.getDrawable(
			        mContext, "tab_selected"));
			telecomButton.setTextColor(Color.parseColor("#ffffff"));
			cardNumberEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			        cardNumberLengths[2]) });
			cardPasswordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
			        cardPasswordLengths[2]) });
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (!NetworkState.isNetworkAvailable()) {
			ToastUtil.show(mContext,
			        ResourceHelper.getString(mContext, "dk_payment_error_2003"), 1000);
			return true;
		}
		return false;
	}

	/**
	 * An empty number or password stops with a toast. Otherwise the progress dialog is shown, the
	 * keyboard is hidden, and the order gets a new 15-character random id, status "1", fresh times
	 * and lastQuery false before it is uploaded. startYeeCardPay later reads the card data from
	 * the edit fields again, not from these locals.
	 */
	private void submitCardRecharge() {

		if (cardNumberEdit.getText().toString().equals("")) {
			ToastUtil.show(mContext, mContext
			        .getString(ResourceHelper.getString(mContext, "alert_card_num_cannot_null")),
			        1000);
			return;
		}
		if (cardPasswordEdit.getText().toString().equals("")) {
			ToastUtil.show(mContext, mContext
			        .getString(ResourceHelper.getString(mContext, "alert_card_pwd_cannot_null")),
			        1000);
			return;
		} else {
			String cardNumber = cardNumberEdit.getText().toString();
			String cardPassword = cardPasswordEdit.getText().toString();

			SdkManager.getInstance().getController().getActivity()
					.showProgressDialog("充值时间较长请耐心等候...");
			this.hideKeyboard3();

			this.order.setOrder_id(RandomUtil.randomString(15));
			this.order.setStatus("1");

			this.order.create_time = System.currentTimeMillis();
			this.order.setOrder_time(System.currentTimeMillis() + "");
			this.order.lastQuery = false; // 设置上一次查询标记为false
			this.uploadOrder(this.order.order_id);

		}

	}

	private boolean containsNonDigit(String strSource) {
		for (int i = 0; i < strSource.length(); i++) {
			char c = strSource.charAt(i);
			if (!Character.isDigit(c)) {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard3() {
		try {
			InputMethodManager imm = (InputMethodManager) mContext
			        .getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus may return null when nothing has focus. That exception is caught
			// here along with any other, so hiding the keyboard cannot stop the submit.
			imm.hideSoftInputFromWindow(SdkManager.getInstance().getController().getActivity()
			        .getCurrentFocus().getWindowToken(),
			        InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadOrder(String tradeNo) {
		// The request takes its id from order, so the caller must set order's id first, as both
		// callers do. updateWithData handles the ET_UploadEndPay event and onError handles the
		// ET_UploadYeeCardPay event.
		String request = RequestBuilder.getInstance()
		        .buildMakeOrder(order.getChannel(), order.getOrder_id(),
		                order.getPrice(), propsInfo.getPropsId(),
		                "", propsInfo.getTitle(), order.userdata);
		SdkManager.getInstance().getController().getActivity()
		        .onUICommand(mViewType, EventType.ET_UploadYeeCardPay, request,
		                getViewId());
	}

	private void startYeeCardPay() {
		// Its only caller is updateWithData, after an upload returns error code 0. operatorType is
		// passed both as cardType and as the operator argument, cycle is fixed at 1, and the
		// number and password are read from the fields at this moment.
		int cardType = operatorType;
		int cycle = 1;
		String cardPrice = propsInfo.getPrice();
		String cardNumber = this.cardNumberEdit.getText().toString();
		String cardPassword = this.cardPasswordEdit.getText().toString();
		String request = RequestBuilder.getInstance().buildCardPayRequest(order.getOrder_id(),
		        cardType, cycle, cardPrice, cardNumber,
		        cardPassword, operatorType, propsInfo.getPropsId());

		SdkManager.getInstance().getController().getActivity()
		        .onUICommand(mViewType, EventType.ET_StartYeeCardPay, request,
		                getViewId());
	}
}
