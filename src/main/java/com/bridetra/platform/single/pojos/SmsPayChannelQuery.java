/*
 * Fetches SMS billing channel settings with request tag 141 and stores them. setAppInfo must be
 * called before run2, which sends the request with appId and appKey. On error code 0,
 * onNetResponse records MDO support and its daily maximum, the province and the channel list.
 * Error responses are ignored, so earlier stored values stay.
 */
package com.bridetra.platform.single.pojos;

import android.content.Context;

import com.bridetra.platform.single.channel.PropsChannelStore;
import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.SmsChannelResponse;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ChannelUtil;
import com.bridetra.platform.single.util.PreferenceUtil;

import java.util.ArrayList;

public class SmsPayChannelQuery implements INetListener, ContextTask {
    private static SmsPayChannelQuery instance = null;
    private PreferenceUtil prefs;
    private Context context = null;
    private String appId;
	private String appKey;
    private SmsPayChannelQuery()
    {
	
    }
    

    public static synchronized SmsPayChannelQuery getInstance()
    {
          if(instance==null)
          {
        	  instance = new SmsPayChannelQuery();
          }
          return instance;
    }
    

	public void setAppInfo(String appId, String appKey)
	{
		this.appId = appId;
		this.appKey = appKey;
	}

    @Override
    public void run2(Context cx) {
    context = cx;
    prefs=PreferenceUtil.getInstance(context);		
    String body = RequestBuilder
	       .getInstance().buildRequest(141, 
		       new String[] {appId, appKey});
		NetManagerHolder.getRequester().sendRequest("https://sdk.example/standalone/queryAllSMSPayChannel",
		       141, body, this); 
    }

    @Override
    public void onNetResponse(int tag, BaseResponse res, int requestId) {
	if (tag == 141) {
	    SmsChannelResponse mRes = (SmsChannelResponse) res;
	    // Nothing is stored unless the error code is 0.
	    if (res.getErrorCode() == 0) {
		String channel = ChannelUtil.getAppKey(context);
		// The MDO daily maximum is written, under a key built from the channel app key, only when
		// MDO is 1. Otherwise just the support flag is cleared and the old maximum stays.
		if(mRes.getMdo() == 1){
		    prefs.putInt(AppInfoUtil.buildKey(channel,"mdo"), mRes.getDmax());
		    /*计费请求支持移动Mdo*/
		    prefs.putInt("dk_flag_support_mdo", 1);
		}
		else{
		    prefs.putInt("dk_flag_support_mdo", 0);
		}

		//获取省份
		String province = mRes.getProvince();
		// A null or empty province keeps the one stored before.
		if (province != null && !province.equals("")) {
		    prefs.put("province", province);
		}
		
		ArrayList<DKPropsChannelInfo> list = mRes.getChannels();
		// A null or empty list returns early, so the stored channels are kept rather than wiped. A
		// non-empty list replaces them all.
		if (list == null || list.size() == 0) {
		    return;
		}
		PropsChannelStore.getInstance(context).replaceAll(list);
	    }
	}
    }

    @Override
    public void onDownLoadProgressCurSize(long totalSize,
            long curSize, int requestId) {

    }

    @Override
    public void onDownLoadStatus(DownLoadStatus status, int requestId) {
     
    }

    @Override
    public void onNetResponseErr(int tag, int requestId, int errorCode,
            String errormsg) {
      
    }
}
