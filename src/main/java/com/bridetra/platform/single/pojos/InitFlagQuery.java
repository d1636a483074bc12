/*
 * Queries the server at start-up for billing flags, stores them in preferences and then signals
 * completion through an InitCallback. setAppInfo and setCallback must be called before run2, which
 * sends request tag 144. onNetResponse writes the flags when the query succeeds and then fires the
 * callback. onNetResponseErr fires the same onSuccess, so initialisation goes on whether or not
 * the query succeeds. Timestamps taken in run2 and in the response handler log how long the
 * request and its handling took.
 */
package com.bridetra.platform.single.pojos;

import android.content.Context;
import android.os.SystemClock;

import com.bridetra.platform.single.bdpass.BdPassConfig;
import com.bridetra.platform.single.callback.InitCallback;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.InitFlagResponse;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ChannelUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PreferenceUtil;

public class InitFlagQuery implements INetListener, ContextTask {
  
    private static InitFlagQuery instance = null;
    private InitFlagQuery()
    {
	
    }
    

    public static synchronized InitFlagQuery getInstance()
    {
          if(instance==null)
          {
        	  instance = new InitFlagQuery();
          }
          return instance;
    }
    
    private Context context = null;
    private Logger logger = Logger
            .getLogger(SmsPayChannelQuery.class.getSimpleName());
    private PreferenceUtil prefs;
    private String appId;
	private String appKey;
	/**
	 * responded becomes true once a tag-144 response is handled. needWait, gbChecked and mmChecked
	 * decide there whether onSuccess fires.
	 */
	boolean responded = false;
	boolean gbChecked = false;
	boolean mmChecked = false;
	boolean ybkChecked = false;
	boolean needWait = false;
	/**
	 * These come from SystemClock.elapsedRealtime, which counts from boot and ignores wall-clock
	 * changes, so the logged differences are durations in milliseconds.
	 */
	private long startTime;
	private long responseTime;
	private long callbackTime;
	private InitCallback callback;
	
	public void setAppInfo(String appId, String appKey)
	{
		this.appId = appId;
		this.appKey = appKey;
	}
	
	public void setCallback(InitCallback callback)
	{
		this.callback = callback;
	}

    @Override
    public void run2(Context cx) {
    context = cx;
    prefs=PreferenceUtil.getInstance(context);
    startTime = SystemClock.elapsedRealtime();
    logger.info("QueryInitCmFlag start"+startTime);
    // Tag 144 ties this body to the matching branches in onNetResponse and onNetResponseErr. appId
    // and appKey are null if setAppInfo was not called.
    String body = RequestBuilder
     .getInstance().buildRequest(144, 
	     new String[]{appId, appKey});
     NetManagerHolder.getRequester().sendRequest("https://sdk.example/standalone/queryGbAndMmSupport",
     144, body, this);
        
    }

    @Override
    public void onNetResponse(int tag, BaseResponse res, int requestId) {
	if (tag == 144) {
	    InitFlagResponse mRes = (InitFlagResponse) res;
	    /*上次网络响应时间*/ 
	    responseTime = SystemClock.elapsedRealtime();
	    logger.info("QueryInitCmFlag  res"+(responseTime-startTime));
	    // Preferences are written only on error code 0. On a failed or null response the
	    // previously stored flags remain.
	    if (mRes != null && res.getErrorCode() == 0) {
		String channel = ChannelUtil.getAppKey(context);
		
		// Inside this branch the mm and unified-billing flags are stored as 0 whatever the
		// response says.
		prefs.putInt("dk_flag_support_mm", 0);
		/*获取商户是否有“统一计费”代码 “0”：不需要初始化代码 “1”：需要初始化代码*/
		prefs.putInt("dk_flag_support_gb_sdk", 0);
                
		/*获取商户是否有“游币卡”代码  “0”：不需要初始化代码 “1”：需要初始化代码*/
		if(mRes.getYbkSupport() == 1){
			prefs.putInt("dk_flag_support_ybk_sdk", 1);
			prefs.putInt(AppInfoUtil.buildKey(channel,
				"ybkcm"), mRes.getYbkDayMax());
		}
		else{
			prefs.putInt("dk_flag_support_ybk_sdk", 0);
		}
	     /*判断移动话费计费顺序*/
	     prefs.put("dk_sequence_of_mobile_billing",mRes.getSequence());
	     prefs.put("payorder_discount", mRes.getPayorderDiscount());
	     prefs.put("pay_show", mRes.getPayShow());
	     prefs.put("pay_show_second", mRes.getPayShowSecond());
	     logger.debug("总计费顺序："+mRes.getPayorderDiscount()
	     	+" 一级收银台:"+mRes.getPayShow()
	     		+" 二级收银台："+mRes.getPayShowSecond());
	     
	     BdPassConfig.passFlag = mRes.getQuickPlayed();
	     
	}
	    /*回调时间*/ 
	    callbackTime = SystemClock.elapsedRealtime();
	    logger.info("QueryInitCmFlag callback"+(callbackTime-responseTime));	
        responded=true;
        // With needWait true, the callback fires only when gbChecked and mmChecked are both true.
        // Otherwise this response alone completes initialisation. The callback is used here
        // directly, so setCallback must have been called first.
        if(needWait)
		{
			if(gbChecked && mmChecked)
			{
				callback.onSuccess();
			}
		}
		else
		{
			callback.onSuccess();
		}
	}
    }

    @Override
    public void onNetResponseErr(int tag, int requestId, int errorCode,
            String errormsg) {
    	if(tag == 144)
		{
			// A failed query still reports success, so start-up does not hang on this request.
			callback.onSuccess();
		}

    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize,
            long curSize, int requestId) {

    }

    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {
     
    }
}
