/*
 * Pays for a game item with a prepaid game card. initWithData builds a pending order, loads the
 * cards that match its price and fills the channel table and the tab buttons. submitCard checks
 * the input, gives the order a fresh id and sends a make-order request. The reply comes back
 * through updateWithData: on success the order is saved and a card payment request follows. The
 * payment reply either queues the order for a background status check or marks it failed and
 * reports result 3011. selectedIndex ties together the chosen tab, the order's channel and the
 * card type id sent with the payment.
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
import com.bridetra.platform.single.channel.RechargeCardStore;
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
import com.bridetra.platform.single.queue.OrderQueue;
import com.bridetra.platform.single.thread.VerifyOrderStatusThread;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.EventTracker;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.RandomUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GamecardPayView extends BasePayView implements TextView.OnEditorActionListener{

	/**
	 * Cards offered for the order price, each a map read by the keys "id" and "cardname"; tab
	 * button i shows entry i.
	 */
	private List<Map<String, String>> channelList;
	
	private Button rechargeButton;
	private Button[] channelButtons;
	private TextView tipText;
	private EditText cardNumberEdit;
	private EditText cardPasswordEdit;

	/**
	 * Per-tab length limits for the two input fields; both start empty, so no limit is applied
	 * unless entries are added.
	 */
	private int[]  cardNumberLengths = new int[0];
	private int[]  cardPasswordLengths = new int[0];
	private int selectedIndex = 0;
	/**
	 * Stays -1 until the first tab change, so updateTabSelection has no previous tab to reset on
	 * the first call.
	 */
	private int lastSelectedIndex = -1;

	private Map<String, String> channelMap = new HashMap<String, String>();
	
	private Order order;
	private GamePropsInfo propsInfo;
	private Context context;
	public GamecardPayView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void initWithData(Object data) {
		// data must be a GamePropsInfo; this records that game card was the last third-party
		// payment used.
		PreferenceUtil.getInstance(context).putString("share_last_thirdpay",
				"gamecard");
		propsInfo = (GamePropsInfo) data;
		// The order must exist before the price lookup below reads it.
		initOrder((GamePropsInfo) data);
		RechargeCardStore cachedCards = RechargeCardStore.getInstance(context);
		channelList = cachedCards.getCardsByPrice(order.getPrice());
		mShowView = (ViewGroup) View.inflate(context, ResourceHelper.getLayout(context, "dk_payment_channel_gamecard"), null);
		fillChannelMap();
		
		initViews();
		// With no cards at this price, the pay button is disabled, no tab is highlighted and the
		// order keeps the "gamecard" channel.
		if (!channelList.isEmpty()) {
			updateTabSelection();
			updateChannel();
		} else {
			rechargeButton.setEnabled(false);
		}
	}

	private void fillChannelMap(){
		channelMap.put("4", "JUNNET");
		channelMap.put("5", "SNDACARD");
		channelMap.put("6", "NETEASE");
		channelMap.put("7", "ZHENGTU");
		channelMap.put("8", "SOHU");
		channelMap.put("9", "WANMEI");
		channelMap.put("10", "QQCARD");
		channelMap.put("11", "JIUYOU");
		channelMap.put("12", "TIANXIA");
		channelMap.put("13", "ZONGYOU");
		channelMap.put("14", "TIANHONG");
	}
	
	public void updateChannel(){
		if (order == null){
			return;
		}
		// Example: card id "10" gives "QQCARD". An id that is not in the table falls back to the
		// general "gamecard" channel.
		String channelName = channelMap.get(channelList.get(selectedIndex).get("id"));
		if (channelName != null){
			order.setChannel(channelName);
		}else{
			order.setChannel("gamecard");
		}

	}
	private void initViews() {
		initHeadView();
		initFootView();

		channelButtons = new Button[channelList.size()];
		
		// The layout must hold buttons btnGameCard1 through btnGameCardN for N cards; the tag i
		// lets onClick find the matching card entry.
		for (int i=0; i<channelButtons.length; i++){
			channelButtons[i] = (Button)findViewById(ResourceHelper.getId(context, "btnGameCard" + (i+1)));
			channelButtons[i].setText(channelList.get(i).get("cardname"));
			channelButtons[i].setVisibility(View.VISIBLE);
			channelButtons[i].setOnClickListener(this);
			channelButtons[i].setTag(i);
		}
		
		rechargeButton = (Button) findViewById(ResourceHelper.getId(context, "btnRecharge"));
		rechargeButton.setOnClickListener(this);
		
		tipText = (TextView) findViewById(ResourceHelper.getId(context, "tvRechargeTip"));
		cardNumberEdit = (EditText) findViewById(ResourceHelper.getId(context, "etCardNumber"));
		cardPasswordEdit = (EditText) findViewById(ResourceHelper.getId(context, "etCardPassword"));
		
		// The tip shows the item price through the format string "dk_payment_hint_yuan".
		tipText.setText(String.format(context.getString(ResourceHelper.getString(context, "dk_payment_hint_yuan")), propsInfo.getPrice()));
		cardPasswordEdit.setOnEditorActionListener(this);
	}
	

	@Override
	public void updateWithData(EventType what, Object msg) {
		if (what == EventType.ET_UploadGameCardPayEnd) {
			BaseResponse2 tmpRes = (BaseResponse2) msg;
			ToastUtil.showDebug(context, "tag:" + tmpRes.getRequestTag() + "\nerrorcode:" + tmpRes.getErrorCode() + "\nerrormessage:" + tmpRes.getErrorString() + "\norderstatus:" + tmpRes.getOrderStatus());
			if (tmpRes.getErrorCode() == 0) {
				int orderStatus = tmpRes.getOrderStatus();
				
				// A status of 4 on the upload draws a new 15-character id and repeats the upload,
				// returning before the order is saved or paid.
				if (orderStatus == 4) {
					order.order_id = RandomUtil.randomString(15);
					uploadOrder(order.order_id);
					return;
				}
				
				// The order is saved only after a successful upload with a status other than 4,
				// and only then is the card payment sent.
				order.saveOrderInfo();
				
				startGameCardPay();
			} else {
				SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
				ToastUtil.show(context, context.getString(ResourceHelper.getString(context, "dk_payment_error_1001")), 1000);
			}
		} else if (what == EventType.ET_EndGameCardPay){
				// The password field is cleared on every payment reply, whatever the outcome.
				cardPasswordEdit.setText("");
				CardPayResponse tmpRes = (CardPayResponse) msg;
				ToastUtil.showDebug(context, "tag:" + tmpRes.getRequestTag() + "\nerrorcode:" + tmpRes.getErrorCode() + "\nerrormessage:" + tmpRes.getErrorString() + "\norderstatus:" + tmpRes.getOrderStatus() 
						+ "\norderprice:" + tmpRes.getOrderPrice());
				String orderStatus = "" + tmpRes.getOrderStatus();
				DKOrderInfoData orderInfo = new DKOrderInfoData();
				orderInfo.setDkOrderPayChannel( DKOrderPayChannelData.DK_ORDER_CHANNEL_GAMECARD );
				orderInfo.setDkOrderPrice(order.getPrice());
				orderInfo.setDkOrderProductId(order.item_id);
				orderInfo.setPayChannelString("gamecard");
				if (tmpRes.getErrorCode() == 0) {
					orderInfo.setDkOrderId(tmpRes.getOrderId());
					// Status "1" or "3" hands the order to OrderQueue for background checking; any
					// other status with error code 0 is stored on the order and reported as failed
					// with result 3011.
					if (orderStatus.equals("1") || orderStatus.equals("3")) {
						if (orderStatus.equals("3")) {
							if (context != null) {
								//充值卡充值成功统计
								EventTracker.getInstance(context).track("pay_gamecard_success");
							}
						}
						order.setChannel("gamecard");
						OrderQueue.getInstance().add(order);
						// One VerifyOrderStatusThread is shared through Constants, and a new
						// Thread runs it only while its status equals INVALID, so a check that is
						// already running is not started a second time.
						if (Constants.verifyThread == null) {
							Constants.verifyThread = new VerifyOrderStatusThread(context);
						}
						if (Constants.verifyThread.getStatus().compareTo(VerifyOrderStatusThread.ThreadStatus.INVALID) == 0) {
							new Thread(Constants.verifyThread).start();
						}
					} else {		
						// In this method the progress dialog is dismissed only on the failure
						// paths; for a queued order it is left showing.
						SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
						order.setStatus(orderStatus);
						OrderDao.getInstance(context).updateOrder(order);
						orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);					
						RequestBuilder.getInstance().buildRechargeResult(3011, orderInfo);	
						SdkManager.getInstance().getController().getPayController().handleRechargeResult(3011, orderInfo);
						
						
					}
				} else {
					SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
					// A non-zero error code stores status "2" and reports 3011 using the local
					// order id instead of an id from the reply.
					order.setStatus( "2");
					OrderDao.getInstance(context).updateOrder(order);
					orderInfo.setDkOrderStatus(DKOrderStatus.DK_ORDER_STATUS_FAIL);
					orderInfo.setDkOrderId(order.order_id);
					SdkManager.getInstance().getController().getPayController().handleRechargeResult( 3011, orderInfo);
				}
		}
	}


	@Override
	public void onError(EventType eventType, int errorCode) {
		// A failed payment request stores status "2", as a payment error does, while a failed
		// upload only shows a network message and leaves the order as it was submitted.
		if (EventType.ET_EndGameCardPay == eventType){
			cardPasswordEdit.setText("");

			SdkManager.getInstance().getController().getActivity().dismissProgressDialog();

			order.setStatus("2");
			OrderDao.getInstance(context).updateOrder(order);
			
			ToastUtil.show(context, context.getString(ResourceHelper.getString(context, "dk_payment_yeepay_timeout")), 1000);
		}else if (EventType.ET_UploadGameCardPay == eventType){
			SdkManager.getInstance().getController().getActivity().dismissProgressDialog();

			ToastUtil.show(context, context.getString(ResourceHelper.getString(context, "dk_payment_yeepay_net_error")), 1000);
		}
	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayMainGameCardView;
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	public void onClick(View v) {
		if (v == rechargeButton) {
			// Without a network the submit is refused with a toast and the order is left
			// untouched.
			if (!NetworkState.isNetworkAvailable()){
				ToastUtil.show(context, ResourceHelper.getString(context, "dk_payment_error_2003"), 1000);
				return;
			}
			submitCard();
		}else if (v.getTag() != null && (v.getTag() instanceof Integer)){
			// Tab buttons carry their index as an Integer tag, and a click on the current tab
			// changes nothing. Example: with selected 0 and last -1, tapping tab 2 sets last to 0
			// and selected to 2, then restyles the tabs and updates the channel.
			int tag = (Integer) v.getTag();
			
			if (tag != selectedIndex && selectedIndex != lastSelectedIndex){

				lastSelectedIndex = selectedIndex;
				selectedIndex = tag;
				updateTabSelection();
				updateChannel();
			}
		}
	}
	

	public void initOrder(GamePropsInfo gamePropsInfo) {
		order = new Order(context);
		order.setPrice(gamePropsInfo.getPrice());
		order.setDesc(gamePropsInfo.getTitle());
		order.setItem_id(gamePropsInfo.getPropsId());
		order.item_name = gamePropsInfo.getTitle();
		order.setChannel("gamecard");
		// A new order starts with status "0" and the "gamecard" channel until a tab is chosen and
		// the order is submitted.
		order.setStatus("0");
		order.create_time = System.currentTimeMillis();
		order.userdata = gamePropsInfo.getUserdata();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the editor action when offline; otherwise the default action
		// runs.
		if (!NetworkState.isNetworkAvailable()){
			ToastUtil.show(context, ResourceHelper.getString(context, "dk_payment_error_2003"), 1000);
			return true;
		}
		return false;
	}

	private void updateTabSelection(){
		// The previous tab's look is reset before the new tab is highlighted.
		if (lastSelectedIndex != -1){
			channelButtons[lastSelectedIndex].setBackgroundResource(0);
			channelButtons[lastSelectedIndex].setTextColor(Color.parseColor("#333333"));
		}		
		
		channelButtons[selectedIndex].setBackgroundResource(ResourceHelper.getDrawable(context, "tab_selected"));
		channelButtons[selectedIndex].setTextColor(Color.parseColor("#ffffff"));
		
		// A length limit is set only when the lengths array has an entry for the selected tab.
		if (selectedIndex < cardNumberLengths.length) {
			InputFilter[] cardNumberInputFilter = new InputFilter[]{new InputFilter.LengthFilter(cardNumberLengths[selectedIndex])};
			cardNumberEdit.setFilters( cardNumberInputFilter);
		}
		
		if (selectedIndex < cardPasswordLengths.length) {
			InputFilter[] cardPasswordInputFilter = new InputFilter[]{new InputFilter.LengthFilter(cardPasswordLengths[selectedIndex])};
			cardPasswordEdit.setFilters(cardPasswordInputFilter);
		}		
	}
	
	private void submitCard() {
		// Both fields must be non-empty before the digit check below.
		if(cardNumberEdit.getText().toString().equals("")){
			ToastUtil.show(context, context.getString(ResourceHelper.getString(context, "alert_card_num_cannot_null")), 1000);
			return;
		}
		if(cardPasswordEdit.getText().toString().equals("")){
			ToastUtil.show(context, context.getString(ResourceHelper.getString(context, "alert_card_pwd_cannot_null")), 1000);
			return;
		}
		
		String cardNumber = cardNumberEdit.getText().toString();
		String cardPassword = cardPasswordEdit.getText().toString();
		// Both values must contain digits only; Character.isDigit also accepts digits from scripts
		// other than ASCII.
		if(containsNonDigit(cardNumber)||containsNonDigit(cardPassword)){
			ToastUtil.show(context, ResourceHelper.getString(context, "dk_incorrect_type_of_card_num_or_pwd"), 1000);
			return;
		}
		
				
		SdkManager.getInstance().getController().getActivity().showProgressDialog("充值时间较长请耐心等候...");
		hideKeyboard2();
		// Each submit gets a fresh 15-character id and status "1", so a retry after a failure does
		// not reuse the previous id.
		order.setOrder_id(RandomUtil.randomString(15));
		order.setStatus("1");
		order.create_time = System.currentTimeMillis();
		order.setOrder_time("" + System.currentTimeMillis());	
		order.lastQuery = false;
		uploadOrder(order.order_id);
	}
	
	private boolean containsNonDigit(String str){
		for(int i=0;i<str.length();i++){
			if(!Character.isDigit(str.charAt(i))){
				return true;
			}
		}
		
		return false;
	}
	
	private void hideKeyboard2(){
		try{
		InputMethodManager  imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus can return null; any exception here is printed and ignored, so the
		// submit carries on.
		imm.hideSoftInputFromWindow(SdkManager.getInstance().getController().getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void uploadOrder(String orderId) {
		
		// Uses the channel chosen by updateChannel and the props id and title from the item,
		// together with the order's id, price and userdata.
		String reqStr =  RequestBuilder.getInstance().buildMakeOrder(order.getChannel(), order.getOrder_id(), order.getPrice(), propsInfo.getPropsId(), "", propsInfo.getTitle(), order.userdata);
		SdkManager.getInstance().getController().getActivity().onUICommand(mViewType, EventType.ET_UploadGameCardPay, reqStr, getViewId());
	}
	private void startGameCardPay() {
		// 获取选中卡类型的ID
		int cardTypeId = Integer.parseInt(channelList.get(selectedIndex).get("id"));
		String reqStr = RequestBuilder.getInstance().buildCardPayRequest(order.getOrder_id(), cardTypeId , 1, propsInfo.getPrice(),
				cardNumberEdit.getText().toString(), cardPasswordEdit.getText().toString(), cardTypeId, propsInfo.getPropsId());
		SdkManager.getInstance().getController().getActivity().onUICommand(mViewType, EventType.ET_StartGameCardPay, reqStr, getViewId());
	}
}
