/*
 * Fetches the error-description table with action 14, unencrypted. On code 0 the reply must hold
 * an "ErrorDescList" object, which becomes result.second along with "ok". If it is missing,
 * parsing fails with an absent-field description. Other codes pass through as parsed.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ConfigRequest extends BaseProtocol<JSONObject> {
	private ConfigRequest(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}
	
	private final static short actId = 14;
	
	public static ConfigRequest newInstance(Context context) {
		ConfigRequest pr = new ConfigRequest(context,
				ProtocolConfig.sysUrl, ProtocolContext.getInstance());
		pr.setEncryptType(ENCRYPT_RAW);
		pr.setActID(actId);
		return pr;
	}
	
	@Override
	protected boolean onParseBody(ProtocolContext protocolContext, int resultCode,
			ProtocolResult<String, JSONObject> result, JSONObject jsonObject) {
		super.onParseBody(protocolContext, resultCode, result, jsonObject);
		if (resultCode == 0) {
			// optJSONObject returns null both when the key is missing and when its value is not an
			// object. A string value here therefore fails the same way as a missing one.
			JSONObject errorDescList = jsonObject.optJSONObject("ErrorDescList");
			if (errorDescList == null) {
				result.first = getAbsentErrorDesc("ErrorDescList");
				return false;
			}
			result.first = "ok";
			result.second = errorDescList;
			return true;
		}
		return true;
	}

	@Override
	protected String updateURL() {
		if(!TextUtils.isEmpty(ProtocolConfig.sysUrl))
		{
			return ProtocolConfig.sysUrl;
		}
		return super.updateURL();
	}

}
