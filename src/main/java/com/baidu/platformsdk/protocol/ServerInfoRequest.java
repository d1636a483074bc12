/*
 * Requests server info with action 23, unencrypted. On code 0 it checks the reply with
 * ProtocolConfig3.validateRequired and then wraps it in a ProtocolConfig3 in result.second. A
 * failed check ends the parse with the format-error description for the field name the validator
 * returns. Other codes return true with result as the base class left it.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class ServerInfoRequest extends BaseProtocol<ProtocolConfig3>{
	private ServerInfoRequest(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}
	
	private final static short actId = 23;
	
	public static ServerInfoRequest newInstance(Context context) {
		ServerInfoRequest pr = new ServerInfoRequest(context,
				ProtocolConfig.sysUrl, ProtocolContext.getInstance());
		pr.setEncryptType(ENCRYPT_RAW);
		pr.setActID(actId);
		return pr;
	}
	
	@Override
	protected boolean onParseBody(ProtocolContext protocolContext, int resultCode,
			ProtocolResult<String, ProtocolConfig3> result, JSONObject jsonObject) {
		super.onParseBody(protocolContext, resultCode, result, jsonObject);
		if (resultCode == 0) {
			ProtocolResult verifyResult = ProtocolConfig3.validateRequired(getAppContext(), jsonObject);
			// The check compares references, so it matches the cached Boolean.FALSE that
			// autoboxing of false produces.
			if (verifyResult.first == Boolean.FALSE) {
				result.first = getFormatErrorDesc((String) verifyResult.second);
				return false;
			}
			// result.first is not set to "ok" here; it keeps whatever the base class wrote.
			result.second = new ProtocolConfig3(jsonObject);
		}
		return true;
	}

	@Override
	protected String updateURL() {
		// A non-empty sysUrl holds the base URL that InitRequest may replace from the reply, and
		// it wins over the default.
		if(!TextUtils.isEmpty(ProtocolConfig.sysUrl))
		{
			return ProtocolConfig.sysUrl;
		}
		return super.updateURL();
	}

}
