/*
 * Sends the action-15 request that passes an access token to the server, using AES encryption.
 * newInstance sets the encrypt type, action id and token. The base class is then expected to call
 * onPrepareRequestBody, which builds the body, and onParseBody, which reads the reply. Every
 * result code counts as parsed; only code 0 also sets the result message to "ok".
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends BaseProtocol<Void> {
	private final static short actId = 15;

	private String accessToken;

	/**
	 * The constructor is private, so this factory is the only way to get an instance. That means
	 * the encrypt type and action id are always set before the request is used.
	 */
	public static AccessTokenRequest newInstance(Context context, String accessToken) {
		AccessTokenRequest pr = new AccessTokenRequest(context,
				ProtocolConfig.sysUrl, ProtocolContext.getInstance());
		pr.setEncryptType(ENCRYPT_AES);
		pr.setActID(actId);
		pr.accessToken = accessToken;
		return pr;
	}
	
	private AccessTokenRequest(Context context, String url,
			ProtocolContext protocolContext) {
		super(context, url, protocolContext);
	}

	@Override
	protected JSONObject onPrepareRequestBody(
			ProtocolContext protocolContext) throws JSONException {
		final JSONObject jsonObject = new JSONObject();

		// A null token leaves the key out of the body, because JSONObject.put with a null value
		// removes the mapping.
		jsonObject.put("AccessToken", this.accessToken);
		
		return jsonObject;
	}
	
	@Override
	protected boolean onParseBody(ProtocolContext protocolContext, int resultCode,
                                  ProtocolResult<String, Void> result, JSONObject jsonObject) {
		super.onParseBody(protocolContext, resultCode, result, jsonObject);
		// Non-zero codes still return true and keep whatever the base class wrote into result.
		if (resultCode == 0) {
			result.first = "ok";
		}
		return true;
	}

	@Override
	protected String updateURL() {
		// A non-empty sysUrl, possibly replaced during init, overrides the default URL.
		if(!TextUtils.isEmpty(ProtocolConfig.sysUrl))
		{
			return ProtocolConfig.sysUrl;
		}
		return super.updateURL();
	}

}
