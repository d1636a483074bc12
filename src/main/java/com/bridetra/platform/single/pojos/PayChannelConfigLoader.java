/*
 * Refreshes payment configuration from the server and stores it in preferences and local stores.
 * run2 needs a network. With one, it builds a pay-channel body from the operator code and the
 * stored configuration version, then sends the third-party pay list request with tag 147. Offline,
 * it only obtains the ThirdPaySupportDao instance. onNetResponse handles tag 145 by replacing
 * channel amounts, and tag 147 by saving verification, payment-tool and supported-channel
 * settings. Errors are only logged.
 */
package com.bridetra.platform.single.pojos;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.channel.ChannelAmountStore;
import com.bridetra.platform.single.channel.ThirdPaySupportDao;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.PayChannelResponse;
import com.bridetra.platform.single.net.response.ThirdPayResponse;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.PreferenceUtil;
import com.bridetra.platform.single.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayChannelConfigLoader implements INetListener, ContextTask {

    private static PayChannelConfigLoader instance = null;
    private PayChannelConfigLoader()
    {
	 
    }
    
    public static synchronized PayChannelConfigLoader  getInstance()
    {
          if(instance==null)
          {
        	  instance = new PayChannelConfigLoader();
          }
          return instance;
    }

    private Logger logger = Logger
    	    .getLogger(PayChannelConfigLoader.class.getSimpleName());
    /**
     * Read in run2 and compared with the response check id in the tag-145 branch. When run2 skips
     * reading it because the operator code is empty, the previous value is used, which starts at
     * 0.
     */
    private int configVersion;
    private Context context = null;
    private PreferenceUtil prefs;    

    @Override
    public void run2(Context cx) {
    context = cx;
    prefs=PreferenceUtil.getInstance(context);
        if (NetworkState.isNetworkAvailable()) {
            String body2 = null;
            String tel_id = PhoneUtil.getOperatorCode(cx);
            // Without an operator code, no pay-channel body is built and the stored version is not
            // read again.
            if(!TextUtils.isEmpty(tel_id)){
        	    configVersion = PreferenceUtil.getInstance(cx).getInt("paychannel_configuration_version");
        	    body2 = RequestBuilder.getInstance().buildPayChannelRequest(tel_id, configVersion);
        	    // In debug builds the body is written to a file named from the current time with a
        	    // _REQTAG145.txt suffix.
        	    if (Constants.DEBUG) {
        		StringUtils.writeStringtoFile(
        			body2,
        			new SimpleDateFormat("yyyyMMDDHHmmss")
        				.format(new Date(System.currentTimeMillis()))
        				+ "_REQTAG145.txt", null);
        	    }       	    
            }
            /*第三方支付列表*/
    	    String body = RequestBuilder.getInstance().buildThirdPayListRequest(Integer.parseInt(ThirdPaySupportDao.getInstance(context).getVersionCode()));
    	    // The body above carries the DAO's stored version code. Integer.parseInt throws
    	    // NumberFormatException before anything is sent if that code is not numeric.
    	    NetManagerHolder.getRequester().sendRequest("https://sdk.example/standalone/thirdpaySupportList",
    		    147, body, this);
        }
        /*读取数据库*/
        else{
            ThirdPaySupportDao.getInstance(context);
        }           
        
    }

    @Override
    public void onNetResponse(int tag, BaseResponse res, int requestId) {
        if (tag == 145) {
            PayChannelResponse mRes = (PayChannelResponse) res;
            // Amounts are replaced only when the server's check id differs from the local version
            // and the error code is 0. For example, local 3 with a returned 4 replaces them, while
            // a returned 3 leaves them.
            if (configVersion != mRes.getCheckId()) {
        		if (mRes.getErrorCode() == 0) {
        		    ChannelAmountStore.getInstance(context).replaceAmounts(
        			    (List) mRes.getChannels(),
        			    mRes.getCheckId());
        		} 
            }   
        }else if(tag == 147){
    	    ThirdPayResponse mRes = (ThirdPayResponse) res;
	    // Settings are written only on error code 0; otherwise the stored values stay as they
	    // were.
	    if(mRes.getErrorCode() == 0){
	    	ThirdPaySupportDao mDao =  ThirdPaySupportDao.getInstance(context);
	    	if(mRes != null){
			prefs.put("isneedverify",
					mRes.getNeedVerify());
			prefs.put("isverified",
					mRes.getVerified());
			prefs.put(
					"isforceverify",
					mRes.getForceVerify());
			prefs.put("parenturl",
					mRes.getParentUrl());
	
			prefs.putInt(
					"tencentpay_type",
					mRes.getTencentpayType());
			prefs.put(
					"tencentpay_name",
					mRes.getTencentpayName());

			prefs.putInt(
					"paytools_version",
					mRes.getPaytoolsVersion());
			prefs.put(
					"paytools_url",
					mRes.getPaytoolsUrl());
			// The flags, yeepay list, check id and both discounts go to the DAO together in one
			// call.
			mDao.saveSupportChannels(mRes.getFlags(),
					mRes.getYeepayList(), mRes.getCheckId(), mRes.getAlipayDiscount(),
					mRes.getTencentmmDiscount());
		}
	    }	
		
		
        }
    }

    @Override
    public void onNetResponseErr(int tag, int requestId, int errorCode,
            String errormsg) {
        // A failure of either request is only logged; nothing retries it or falls back here.
        logger.debug("onNetResponseErr  errorCode = " + errorCode + " msg = " + errormsg);
    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize,
            long curSize, int requestId) {

    }

    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {

    }
}
