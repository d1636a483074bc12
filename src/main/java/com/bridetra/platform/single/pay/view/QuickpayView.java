/*
 * Pay view for the quickpay channel. initWithData marks quickpay as the last third-party choice,
 * reads the props and channel value from the Intent, builds an Order, inflates the main layout and
 * calls setupViews. setupViews attaches a QuickpayPage to hintContainer together with a ViewStack
 * that the back handlers pop from. In SMS mode it also shows an SMS tip with the goods details and
 * a dropdown that opens the other-payment view. Otherwise it hides the footer and passes the
 * static card list to the page.
 */
package com.bridetra.platform.single.pay.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.GamePropsInfo;
import com.bridetra.platform.single.item.QuickpayCardInfoData;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pay.data.DKPayChannelViewValue;
import com.bridetra.platform.single.pay.page.QuickpayPage;
import com.bridetra.platform.single.pay.page.ViewStack;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.PopupHelper;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.RandomUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;

import java.util.List;

public class QuickpayView extends BasePayView {
	private Logger logger = Logger.getLogger(getClass().getName());
	private ViewStack pageStack; // 代表页面堆栈
	/**
	 * Static, so every instance shares it. This class only reads it, handing it to the page in
	 * non-SMS mode.
	 */
	public static List<QuickpayCardInfoData> quickPayCards;
	private RelativeLayout hintContainer; // 所有的交互都将在此容器里进行

	private GamePropsInfo propsInfo;
	private Order order;
	private DKPayChannelViewValue channelValue;

	/**
	 * Fixed at construction; it decides whether hintContainer keeps its laid-out children and
	 * which page setup runs.
	 */
	private boolean smsMode = false; // 是否是短信模式
	private TextView warningView;
	private TextView goodsNameView;
	private TextView gameNameView;
	private TextView goodsPriceView;
	private PopupWindow dropdownPopup;
	private View dropdownView;
	private ViewStub smsTipStub;

	public QuickpayView(Context context, boolean smsMode) {
		super(context);
		this.smsMode = smsMode;
	}

	@Override
	public void initWithData(Object data) {
		// Written before the Intent is read, so the choice is stored even if a later step throws.
		PreferenceUtil.getInstance(mContext).putString("share_last_thirdpay", "quickpay");
		Intent intent = (Intent) data;
		propsInfo = (GamePropsInfo) intent.getParcelableExtra("cp_to_bridetra_data");
		channelValue = (DKPayChannelViewValue) intent.getSerializableExtra("channel_view_value");
		// fillOrder dereferences propsInfo without a null check, so the intent must carry
		// "cp_to_bridetra_data".
		fillOrder(propsInfo);
		mShowView = (ViewGroup) View.inflate(mContext, ResourceHelper.getLayout(mContext, "dk_new_main_payview"), null);
		hintContainer = (RelativeLayout) mShowView.findViewById(ResourceHelper.getId(mContext, "hintContainer"));
		// In SMS mode the container keeps its layout children; otherwise it is emptied so the page
		// can fill it.
		if (!smsMode) {
			hintContainer.removeAllViews();
		}
		setupViews();
	}

	private void setupViews() {
		// headBackView and footView, used further down, are read only after these two calls.
		initHeadView();
		initFootView();
		QuickpayPage page = new QuickpayPage(mContext);
		// A new stack is created on each setup. The page receives the same instance that both back
		// handlers poll, so the page and the back handlers share its contents.
		pageStack = new ViewStack();
		page.setViewStack(pageStack);
		page.setOrder(order);
		page.setContainer(hintContainer);
		if (smsMode) {
			setupSmsView();
			page.initCardBindView();
		} else {
			footView.setVisibility(View.GONE);
			page.setCards(quickPayCards);
		}
		headBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Header back first pops pages pushed onto pageStack; only when the stack is empty
				// does it ask the view manager to go back a view.
				if (!pageStack.isEmpty()) {
					hintContainer.removeAllViews();
					hintContainer.addView(pageStack.pollFirstView());
				} else {
					SdkManager.getInstance().getController().getActivity().onUICommand(mViewType, EventType.ET_BackToLastView, null, getViewId());
				}
			}
		});
	}

	@Override
	public boolean onBackwards() {
		// Returns true only when it consumed the back press by restoring a polled view. In SMS
		// mode it always returns false, although the header back button still pops in that mode.
		if (!smsMode && !pageStack.isEmpty()) {
			hintContainer.removeAllViews();
			hintContainer.addView(pageStack.pollFirstView());
			return true;
		}
		return false;
	}

	private void setupSmsView() {
		if (DKSingleSDKSettings.SCREEN_ORIENT == 0) {
			setThinFlag(true);
		}
		smsTipStub = (ViewStub) findViewById(getResId("dkPaySMSTip"));
		// The lookups below depend on this inflation having placed the tip layout into the
		// hierarchy. A ViewStub can be inflated only once.
		smsTipStub.inflate();
		final Button confirmButton = (Button) findViewById(getResId("dkBtnConfirmPay"));
		goodsNameView = (TextView) findViewById(getResId("dkTxtGoodsName"));
		gameNameView = (TextView) findViewById(getResId("dkTxtGameName"));
		goodsPriceView = (TextView) findViewById(getResId("dkTxtGoodsPrice"));
		warningView = (TextView) findViewById(getResId("dkTxtWarning"));
		if (null != propsInfo) {
			goodsNameView.setText(propsInfo.getTitle());
			gameNameView.setText(AppInfoUtil.getAppName(mContext));
			// The label's layout text is used as a format pattern with the price as its argument,
			// so that text must hold a specifier matching the price's type.
			goodsPriceView.setText(String.format(goodsPriceView.getText().toString(), propsInfo.getPrice()));
			warningView.setVisibility(View.GONE);
		}
		dropdownView = findViewById(getResId("dk_pay_dropdown"));
		dropdownView.findViewById(getResId("dropdown_iv")).setVisibility(View.GONE);
		((TextView) dropdownView.findViewById(getResId("dropdown_tv"))).setText(PreferenceUtil.getInstance(mContext).getString("display"));
		// Builds a fresh Intent for the other-payment view. It carries the same props and a new
		// channel value that copies the mdo data, the Yee card flag and the SMS amount. payChannel
		// and ybkData are left null.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cp_to_bridetra_data", propsInfo);
				DKPayChannelViewValue otherValue = new DKPayChannelViewValue();
				otherValue.setCmMdoData(channelValue.getCmMdoData());
				otherValue.setFlagShowYeeCard(channelValue.isFlagShowYeeCard());
				otherValue.setSmsAmount(channelValue.getSmsAmount());
				otherValue.setViewType(ViewType.VT_PayMainOtherView);
				intent.putExtra("channel_view_value", otherValue);
				SdkManager.getInstance().getController().getActivity().initView(ViewType.VT_PayMainOtherView, intent);
			}
		};
		dropdownView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap closes the popup. While the popup is open the confirm button is
				// disabled, and the dismiss listener re-enables it however the popup closes.
				if (null != dropdownPopup && dropdownPopup.isShowing()) {
					dropdownPopup.dismiss();
				} else {
					dropdownPopup = PopupHelper.showPopup(mContext, ResourceHelper.getDrawable(mContext, "other_pay_icon_plus"), "其他支付方式", dropdownView, listener);
					confirmButton.setEnabled(false);
					confirmButton.setClickable(false);
					dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							confirmButton.setEnabled(true);
							confirmButton.setClickable(true);
						}
					});
				}
			}
		});
	}

	/**
	 * Replaces the order field, so it must run before setupViews hands the order to the page. The
	 * id is 15 characters from RandomUtil, the status is "0", create_time is the current epoch
	 * milliseconds, and the title fills both desc and item_name.
	 */
	public void fillOrder(GamePropsInfo propsInfo) {
		order = new Order(mContext);
		order.setOrder_id(RandomUtil.randomString(15));
		order.setPrice(propsInfo.getPrice());
		order.setDesc(propsInfo.getTitle());
		order.setItem_id(propsInfo.getPropsId());
		order.item_name = propsInfo.getTitle();
		order.setChannel("quickpay");
		order.setStatus("0");
		order.create_time = System.currentTimeMillis();
		order.userdata = propsInfo.getUserdata();
	}

	/**
	 * Nothing to do here; the click listeners are wired in setupViews and setupSmsView.
	 */
	@Override
	protected void setListener() {
	}

	@Override
	protected void setViewType() {
		mViewType = ViewType.VT_PayQuickpayView;
	}

	@Override
	public void updateWithData(EventType type, Object data) {
	}

	@Override
	public void onError(EventType eventType, int errorCode) {
	}
}
