/*
 * Base for pay pages that wires shared header and footer controls, looked up by resource name.
 * Subclasses call initHeadView and initFootView once their layout is in place, because both
 * methods find views by id and attach listeners to them. The back button asks the hosting activity
 * to return to the previous view. The close button opens a confirm dialog whose second button
 * reports result 3014 to the pay controller and then finishes the activity. The footer link opens
 * a URL stored in preferences under "parenturl".
 */
package com.bridetra.platform.single.pay.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.view.BaseView;

/**
 * 充值中心页面基类
 * 提供页面头部、底部View栏
 *
 */
public abstract class BasePayView extends BaseView {

	
	protected ImageView headBackView;
	protected ImageView headCloseView;

	protected TextView footView;
	
	protected TextView parentsGuardianshipLink;

	public BasePayView(Context context) {
		super(context);
	}
	
	protected void initFootView(){
		footView = (TextView) findViewById(getResId("dkMainFootView"));		
		parentsGuardianshipLink = (TextView) findViewById(getResId("dk_tv_link_parents_guardianship"));
		// The link is only tinted while pressed and again on release; returning false lets the
		// touch go on to the click listener set below.
		parentsGuardianshipLink.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					parentsGuardianshipLink.setTextColor(Color.parseColor("#007BF4"));
					break;
				case MotionEvent.ACTION_UP:
					parentsGuardianshipLink.setTextColor(Color.parseColor("#1f8cf8"));
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				default:
					break;
				}
				return false;
			}
		});
		parentsGuardianshipLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String parenturl=PreferenceUtil.getInstance(mContext).getString("parenturl");
				// A missing or empty stored URL shows the network error text instead of opening a
				// page.
				if (parenturl!=null&&!parenturl.equals("")) {
					AppInfoUtil.openUrl(parenturl, mContext,"parents_guardianship");
				} else {
					Toast.makeText(mContext, ResourceHelper.getString(mContext, "dk_payment_yeepay_net_error"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void initHeadView() {
		headBackView = (ImageView) findViewById(getResId("dkMainHeadBack"));
		headCloseView = (ImageView) findViewById(getResId("dkMainHeadClose"));
		headBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this page's view type and id, so the activity knows which page asked to
				// go back.
				SdkManager.getInstance().getController()
						.getActivity()
						.onUICommand(mViewType, EventType.ET_BackToLastView,
								null, getViewId());
			}
		});
		headCloseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the second button, "返回游戏", gets a listener here; it ends the payment with
				// result 3014 and closes the activity.
				PayDialog.getInstance(mContext).showTwoButtonDialog(
							null,
							mContext.getString(ResourceHelper.getString(mContext, "payment_not_finish_tip")),
							"继续购买",
							null,
							"返回游戏", 
							new View.OnClickListener(){

								@Override
								public void onClick(View arg0) {
									SdkManager.getInstance().getController().getPayController().handleRechargeResult(3014, null);
									SdkManager.getInstance().getController().getActivity().finish();								
								}
			}, false, "DKPayBaseView.initViewHeader",!isThirdPay()).applyStyle("{\"isButtonStyleFlip\":true}");
			}
		});
		

	}


	protected void hideKeyboard(){
		SdkManager.getInstance().getController().getActivity().hideKeyBoard();
	}
	
	/**
	 * Maps a resource name to its id at run time through ResourceHelper, so views are found by
	 * string name rather than by R constants.
	 */
	protected int getResId(String name){
		return ResourceHelper.getId(mContext, name);
	}
}
