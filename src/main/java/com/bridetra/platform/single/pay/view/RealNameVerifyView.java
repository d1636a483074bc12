/*
 * Collects a name, ID number and phone number before a payment, checks them locally, and submits
 * them over the network before passing the saved pay intent on to the main pay view. initWithData
 * must run first, because it inflates the layout and fills the widget fields that setListener and
 * every click handler use. A commit click runs validateInput and then submitIdentity, whose
 * response listener either opens the pay view and stores a local verified flag, or shows an error.
 * The source string decides whether the close button appears and what back navigation does: "0"
 * goes on to the pay view, while any other value reports recharge result 3014.
 */
package com.bridetra.platform.single.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.statistics.StatisticsReporter;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.util.StringUtils;
import com.baidu.platformsdk.resource.ResourceHelper;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.ToastUtil;
import com.bridetra.platform.single.util.CurrentViewRegistry;
import com.bridetra.platform.single.view.BaseView;

/**
 * 支付前进行实名验证的界面
 */
public class RealNameVerifyView extends BaseView {
	private RelativeLayout warnLayout;
	private TextView warnText;
	private EditText nameEdit;
	private EditText idNumberEdit;
	private EditText phoneEdit;
	private Button commitButton;
	private ImageButton closeButton;
	/**
	 * The intent given to initWithData, forwarded unchanged to the pay main view after success, a
	 * close click or a back press with source "0".
	 */
	private Intent payIntent;
	private DKContainerActivity containerActivity;
	/**
	 * Written only for network error 1205, just before showErrorDialog reads it as the dialog
	 * text.
	 */
	private String errorMessage;
	private String source;
	public RealNameVerifyView(Context context,String source) {
		super(context);
		// The cast throws if the context is not a DKContainerActivity; its view container and
		// preferences are used later.
		containerActivity=(DKContainerActivity)context;
		this.source=source;
	}

	@Override
	public void initWithData(Object obj) {
		// obj must be an Intent (or null), or this cast throws.
		payIntent=(Intent)obj;
		
		mShowView=(ViewGroup)View.inflate(mContext, ResourceHelper.getLayout(mContext,"dk_real_name_vertify"),null);
		nameEdit=(EditText)findViewById(ResourceHelper.getId(mContext, "ed1"));
		idNumberEdit=(EditText)findViewById(ResourceHelper.getId(mContext, "ed2"));
		phoneEdit=(EditText)findViewById(ResourceHelper.getId(mContext, "ed3"));
		closeButton=(ImageButton)findViewById(ResourceHelper.getId(mContext, "commit_close"));
		warnLayout=(RelativeLayout)findViewById(ResourceHelper.getId(mContext, "rl4"));
		warnText=(TextView)findViewById(ResourceHelper.getId(mContext, "tv_warn"));
		commitButton=(Button)findViewById(ResourceHelper.getId(mContext, "commit_btn"));
		// The close button keeps its layout visibility unless source is exactly "0".
		if(!TextUtils.isEmpty(source)&&"0".equals(source)){
			closeButton.setVisibility(ViewGroup.VISIBLE);
		}
		// Runs after all lookups because setListener dereferences commitButton and closeButton.
		setListener();
		
		//统计实名认证界面
		StatisticsReporter.getInstance().report("statistics_realname_verify", "", "", 1);
	}

	@Override
	public void updateWithData(EventType type, Object obj) {
	}

	@Override
	public void onError(EventType type, int errorCode) {
	}

	@Override
	protected void setViewType() {
	}

	/**
	 * 验证信息完整性及输入格式合法性
	 */
	private boolean validateInput(EditText nameEdit,EditText idNumberEdit,EditText phoneEdit){
		String name=nameEdit.getText().toString().trim();
		String idNumber=idNumberEdit.getText().toString().trim();
		String phoneNumber=phoneEdit.getText().toString().trim();
		// A missing field shows the warning area without setting its text, so whatever tv_warn
		// last held stays shown.
		if(TextUtils.isEmpty(name)||TextUtils.isEmpty(idNumber)||TextUtils.isEmpty(phoneNumber)){
			warnLayout.setVisibility(ViewGroup.VISIBLE);
			return false;
		}
		
		// A name must be 2 to 20 characters and all Chinese by StringUtils; a one-character name
		// fails on length before the character check.
		if(name.length()>20||name.length()<2||!StringUtils.isAllChineseString(name)){
			showWarning(mContext.getString(ResourceHelper.getString(mContext, "dk_real_name_error")));
			return false;
		}
		// Only lengths 15 and 18 pass; the characters themselves are not checked here.
		if(idNumber.length()!=15&&idNumber.length()!=18){
			showWarning(mContext.getString(ResourceHelper.getString(mContext, "dk_verify_ID_num_error")));
			return false;
		}
		// The phone number is checked for length 11 only, not for digits.
		if(phoneNumber.length()!=11){
			showWarning(mContext.getString(ResourceHelper.getString(mContext, "dk_verify_phone_num_error")));
			return false;
		}
		
		
		return true;
	}
	/**
	 * 显示警告信息
	 * @param message
	 */
	private void showWarning(String message){
		warnLayout.setVisibility(RelativeLayout.VISIBLE);
		warnText.setText(message);
	}
	
	private class RealNameResponseListener implements INetListener{

		@Override
		public void onNetResponse(int requestTag, BaseResponse response, int requestId) {
			// Dismissed first on every response, pairing with the dialog opened in submitIdentity.
			SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
			// Error code 0 is taken as success; any other code shows the server's error string
			// inline.
			if(response.getErrorCode()==0){
				ToastUtil.show(mContext, mContext.getString(ResourceHelper.getString(mContext,"dk_verify_success")));
				SdkManager.getInstance().getController().getActivity().initView(ViewType.VT_PayMainBaseView, payIntent);
				// The local verified flag is written after the pay view has been initialized.
				PreferenceUtil.getInstance(containerActivity).putString("isverified_local", "1");
				
			}else{
				showWarning(response.getErrorString());
			}
		}

		@Override
		public void onNetResponseErr(int requestTag, int requestId, int errorCode, String errorMsg) {
			SdkManager.getInstance().getController().getActivity().dismissProgressDialog();
			// An error code of 1205 opens a confirm dialog that can end the whole activity; every other
			// network error is shown inline in the warning area.
			if(1205==errorCode){
				errorMessage=errorMsg;
				showErrorDialog();
			}else{
				
				showWarning(errorMsg);
			}
		}

		@Override
		public void onDownLoadStatus(DownLoadStatus status, int requestId) {
			
		}

		@Override
		public void onDownLoadProgressCurSize(long totalSize, long curSize, int requestId) {
			
		}
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		// View IDs are resolved through ResourceHelper on each click and compared to the clicked
		// view's ID.
		if(id==ResourceHelper.getId(mContext,"commit_close")){
			if(containerActivity.mViewContainer!=null){
				containerActivity.mViewContainer.removeAllViews();
			}
			SdkManager.getInstance().getController().getActivity().initView(ViewType.VT_PayMainBaseView, payIntent);
		}else if(id==ResourceHelper.getId(mContext, "commit_btn")){
			//验证输入信息的完整性
			if(!validateInput(nameEdit, idNumberEdit, phoneEdit)){
				return;
			}else{
				// Hides any warning left from an earlier failed attempt before submitting.
				if(warnLayout.isShown()){
					warnLayout.setVisibility(ViewGroup.GONE);
				}
				// Reread and trimmed exactly as validateInput does, so the submitted values are
				// the ones just validated.
				String name=nameEdit.getText().toString().trim();
				String idNumber=idNumberEdit.getText().toString().trim();
				String phoneNumber=phoneEdit.getText().toString().trim();
				submitIdentity(name, idNumber, phoneNumber);
			}
		}
	}
	/**
	 * 提交实名认证信息
	 */
	private void submitIdentity(String name,String idCard,String mobile){
		SdkManager.getInstance().getController().getActivity().showProgressDialog(mContext.getString(ResourceHelper.getString(mContext, "dk_tip_progress_pay_info")));
		String data=RequestBuilder.getInstance().buildIdentityRequest(name, idCard, mobile);
		// A new listener is created per request; its callbacks clear the progress dialog shown
		// above.
		NetManagerHolder.getRequester().sendRequest("https://sdk-api.example/standalone/uploadUserIdentityInformation", 161, data, new RealNameResponseListener());
	}
	@Override
	public boolean onBackwards() {
		// The container is emptied before either branch hands control elsewhere.
		if(containerActivity.mViewContainer!=null){
			containerActivity.mViewContainer.removeAllViews();
		}
		if("0".equals(source)){
			SdkManager.getInstance().getController().getActivity().initView(ViewType.VT_PayMainBaseView, payIntent);
			return true;
		}else{
			// After reporting 3014, the result falls through to the base class's onBackwards.
			SdkManager.getInstance().getController().getPayController().handleRechargeResult(3014, null);
		}

		return super.onBackwards();
	}
	@Override
	public boolean isAddViewStack() {
		// Never added to the view stack.
		return false;
	}

	@Override
	protected void setListener() {
		commitButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	@Override
	public void setAddViewStack(boolean addViewStack) {
		super.setAddViewStack(addViewStack);
	}
	/**
	 * 显示错误信息
	 */
	private void showErrorDialog(){
		// The dialog's buttons and text are looked up through containerActivity; it is shown
		// before its listeners are attached.
		final Dialog errorDialog=CurrentViewRegistry.createConfirmDialog(mContext);
		final Button ensureButton = (Button) errorDialog.findViewById(ResourceHelper.getId(containerActivity, "dk_dialog_btn1"));
		Button giveupButton = (Button) errorDialog.findViewById(ResourceHelper.getId(containerActivity, "dk_dialog_btn2"));
		TextView tvTip = (TextView) errorDialog.findViewById(ResourceHelper.getId(containerActivity, "dk_dialog_tv_main"));
		tvTip.setText(errorMessage);
		errorDialog.show();
		ensureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
				// Confirming reports the same 3014 result as a non-"0" back press, then clears the
				// container and finishes the activity.
				SdkManager.getInstance().getController().getPayController().handleRechargeResult(3014, null);
				if(containerActivity.mViewContainer!=null){
					containerActivity.mViewContainer.removeAllViews();
				}
				containerActivity.finish();
			}
		});
		
		giveupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Giving up only closes the dialog, leaving this view and its entered fields as
				// they were.
				errorDialog.dismiss();
			}
		});
		
	}

}
