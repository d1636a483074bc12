/*
 * Hosts the pay flow inside one RelativeLayout. It keeps a stack of BaseView pages and registers
 * itself with the shared ContainerController so the controller can drive it. onCreate picks the
 * first page from the intent. Views send commands up through onUICommand, and results come back
 * down through updateView, matched by each view's hash. Back navigation pops the stack, and
 * leaving from the last page reports 3014 before closing. A Weixin H5 payment returns through
 * onActivityResult, where the order is polled and the outcome reported before the activity
 * finishes.
 */
package com.bridetra.platform.single.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.bridetra.platform.single.callback.IDKOrderViewCallback;
import com.bridetra.platform.single.callback.OrderQueryCallback;
import com.bridetra.platform.single.control.ContainerController;
import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.control.pay.WeixinH5PayTask;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderStatus;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.pay.view.GamecardPayView;
import com.bridetra.platform.single.pay.view.LoadingDialog;
import com.bridetra.platform.single.pay.view.PayMainView;
import com.bridetra.platform.single.pay.view.PrepaidCardView;
import com.bridetra.platform.single.pay.view.QuickpayView;
import com.bridetra.platform.single.pay.view.RealNameVerifyView;
import com.bridetra.platform.single.pojos.LastOrderStatus;
import com.bridetra.platform.single.thread.OrderStatusPoller;
import com.bridetra.platform.single.util.PayChannelUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.view.BaseView;

import java.util.Stack;

/**
 * The pay center: it shows one pay view at a time (the view type and the pay data come in the
 * intent), keeps the views on a back stack, passes their commands to the ContainerController and
 * shows the progress dialog. A player the server wants verified sees the real-name view first.
 * Leaving it from its first view tells the game 3014.
 */
public class DKContainerActivity extends Activity implements IDKOrderViewCallback {
	/**
	 * Request code checked in onActivityResult; results carrying any other code are ignored.
	 */
	private static final int REQUEST_WEIXIN_PAY = 11;

	public RelativeLayout mViewContainer;
	/**
	 * Read from preferences in onCreate, before any view is built.
	 */
	public LastOrderStatus lastOrderStatus;
	/** Set when the pay center is opened again on a given view: that view resumes the last channel. */
	public boolean needLoadChannleViewValue;

	/**
	 * Holds only pages that opted into the stack; currentView may be a page that is not on it.
	 */
	private final Stack<BaseView> viewStack = new Stack<BaseView>();
	private BaseView currentView;
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mViewContainer = new RelativeLayout(this);
		setContentView(mViewContainer);
		// Registers this instance with the controller before any view is built; onDestroy undoes
		// this.
		getController().setContainer(this);
		lastOrderStatus = PreferenceUtil.getInstance(this).getOrderResult();
		Intent intent = getIntent();
		// Only the "viewId" extra sets this. An intent carrying just "sdk_view_id" still opens
		// that view, but with the flag false.
		needLoadChannleViewValue = intent.hasExtra("viewId");
		// "viewId" wins over "sdk_view_id"; with neither, the main pay view opens.
		int viewId = intent.getIntExtra("viewId",
				intent.getIntExtra("sdk_view_id", ViewType.VT_PayMainBaseView.getValue()));
		PreferenceUtil prefs = PreferenceUtil.getInstance(this);
		// The check applies only when the main pay view is requested, and a "1" in either verified
		// key skips it.
		if (viewId == ViewType.VT_PayMainBaseView.getValue() && "1".equals(prefs.getString("isneedverify"))
				&& !"1".equals(prefs.getString("isverified")) && !"1".equals(prefs.getString("isverified_local"))) {
			// real-name check first when the server asks for it and the player has not passed it
			bindView(intent, new RealNameVerifyView(this, prefs.getString("isforceverify")));
			// No pay view is built in this case; only the verify view is bound.
			return;
		}
		// A viewId matching no ViewType builds nothing and leaves the container empty.
		for (ViewType type : ViewType.values()) {
			if (type.getValue() == viewId) {
				initView(type, intent);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		// Clears the controller's container only if it still points here, so a pay center created
		// after this one keeps its registration.
		if (getController().getActivity() == this) {
			getController().setContainer(null);
		}
		super.onDestroy();
	}

	private ContainerController getController() {
		return SdkManager.getInstance().getController();
	}

	/** Opens the view of this type with its data. */
	public void initView(ViewType viewType, Object data) {
		BaseView view;
		switch (viewType) {
		case VT_PayMainBaseView:
			view = new PayMainView(this, false);
			break;
		case VT_PayMainPrepaidCardView:
			view = new PrepaidCardView(this);
			break;
		case VT_PayMainGameCardView:
			view = new GamecardPayView(this);
			break;
		case VT_PayQuickpayView:
			view = new QuickpayView(this, false);
			break;
		case VT_PayQuickpayDefaultView:
			view = new QuickpayView(this, true);
			break;
		default:
			// SMS, carrier and other-channel views: the pay view restored on the intent's channel
			view = new PayMainView(this, true);
			break;
		}
		// The data goes to the view before it is shown or stacked; from onCreate this is the
		// intent.
		bindView(data, view);
		// Not done for the restored-channel view or for a view reporting isStill.
		if (view instanceof PayMainView && !((PayMainView) view).isStill) {
			PayMainView main = (PayMainView) view;
			// the server's first pay method: SMS opens straight away where the SIM can pay
			if (main.smsSupported && "phone_sms".equals(main.firstPayMethod)) {
				main.switchToSmsView();
			}
		}
	}

	private void bindView(Object data, BaseView view) {
		// Data comes first, because isShow and isAddViewStack are read only after the view has its
		// data.
		view.initWithData(data);
		// A view can be stacked without being shown, or shown without being stacked.
		if (view.isShow()) {
			show(view);
		}
		if (view.isAddViewStack()) {
			viewStack.push(view);
		}
	}

	private void show(BaseView view) {
		currentView = view;
		// Only one view is ever attached; showing a view replaces the previous one.
		mViewContainer.removeAllViews();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				view.isThinFlag() ? metrics.widthPixels / 2 : RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mViewContainer.addView(view.getView(), params);
	}

	public BaseView getCurrentView() {
		return currentView;
	}

	/** A view's command: back is handled here, the rest goes to the controller. */
	public void onUICommand(ViewType viewType, EventType eventType, Object data, int vHash) {
		if (eventType == EventType.ET_BackToLastView) {
			back();
		} else {
			getController().onUICommand(viewType, eventType, data, vHash);
		}
	}

	/** Passes data to the view with this id (its hashCode). */
	public void updateView(EventType eventType, Object data, int vHash) {
		// Only views on the stack can receive updates. An unknown hash is dropped silently, and
		// the first matching view wins.
		for (BaseView view : viewStack) {
			if (view.hashCode() == vHash) {
				view.updateWithData(eventType, data);
				return;
			}
		}
	}

	/**
	 * With false, the view being opened stays off screen and the one on top of the stack shows
	 * again (the pay center closes when there is none).
	 */
	public void switchView(boolean showNewView) {
		// true leaves the screen as it is.
		if (showNewView) {
			return;
		}
		if (viewStack.isEmpty()) {
			finish();
		} else {
			show(viewStack.peek());
		}
	}

	private void back() {
		if (viewStack.size() > 1) {
			// With two or more views, the top one is dropped and the one beneath is shown; e.g.
			// [main, prepaid card] becomes [main].
			viewStack.pop();
			show(viewStack.peek());
		} else {
			// Exactly one view left means the player is leaving the pay center, so 3014 goes to
			// the pay controller before finish. An empty stack finishes without reporting.
			if (viewStack.size() == 1) {
				getController().getPayController().handleRechargeResult(3014, null);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The current view gets the first chance; the stack moves only when that view does not
			// consume back.
			if (currentView == null || !currentView.onBackwards()) {
				back();
			}
			// Back is always consumed here, so Activity's own back handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Routes to onKeyDown so both paths share the same handling; the back branch never reads
		// the null event.
		onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	/** Back from the WeChat app: the order is asked for until it is paid or given up. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no pending order is ignored.
		final Order order = WeixinH5PayTask.currentOrder;
		if (requestCode != REQUEST_WEIXIN_PAY || order == null) {
			return;
		}
		// The dialog stays up until one of the poller's callbacks reaches reportWeixinPay.
		showProgressDialog("正在查询支付结果...");
		OrderStatusPoller poller = new OrderStatusPoller();
		poller.setCallback(new OrderQueryCallback() {
			@Override
			public void onSuccess(String orderId) {
				reportWeixinPay(order, 3010, DKOrderStatus.DK_ORDER_STATUS_SUCCESS);
			}

			@Override
			public void onFailure(String orderId) {
				reportWeixinPay(order, 3011, DKOrderStatus.DK_ORDER_STATUS_FAIL);
			}
		});
		poller.queryOrder(order.order_id);
	}

	private void reportWeixinPay(Order order, int code, DKOrderStatus status) {
		dismissProgressDialog();
		DKOrderInfoData info = new DKOrderInfoData();
		info.setDkOrderId(order.order_id);
		info.setDkOrderPrice(order.price);
		info.setDkOrderPrice_Original(order.getDkOrderPrice_Original());
		info.setDkOrderProductId(order.item_id);
		info.setPayChannelString(order.channel);
		info.setDkOrderPayChannel(PayChannelUtil.getPayChannel(order.channel));
		info.setDkOrderStatus(status);
		// Cleared before the result is handed on, so a later activity result does not poll the
		// same order again.
		WeixinH5PayTask.currentOrder = null;
		getController().getPayController().handleRechargeResult(code, info);
		// The pay center closes whatever the outcome.
		finish();
	}

	@Override
	public void showProgressDialog(String tips) {
		// No dialog is created or shown once the activity is finishing.
		if (isFinishing()) {
			return;
		}
		// Created once and reused; the player cannot cancel it.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.showMessage(tips);
	}

	@Override
	public void dismissProgressDialog() {
		// Does nothing when no dialog was made or it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void closePaycenterActivity() {
		finish();
	}

	public void hideKeyBoard() {
		View focus = getCurrentFocus();
		// There is nothing to hide when no view has focus.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
