/*
 * Builds the AES-encrypted credential login, either by user name and password (action 0x31) or by
 * a channel access token (action 0x33). The class is abstract. Each factory creates an anonymous
 * subclass whose buildBody captures the factory arguments, and onPrepareRequestBody delegates to
 * it. Both variants share reply handling. On success they store a uid-type-1 auto-login token
 * under the remembered accountName. On failure codes 41100, 34100, 41101 and 34101 they attach a
 * LoginContext with the server's alert text, and the first pair also deletes the locally saved
 * passport for that account.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.facade.PassportApi;
import com.baidu.platformsdk.protocol.ProtocolConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.ProtocolResult;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于帐号密码或渠道授权认证的授权系统协议,协议号:0x31/0x33
 * 
 */
public abstract class CredentialLoginCoder extends LoginRequest {

	/**
	 * Set by both factories; used as the local account name on success and as the key for deleting
	 * a saved passport on failure.
	 */
	private String accountName;

	private CredentialLoginCoder(Context context, String url, ProtocolContext ctx) {
		super(context, url, ctx);
		// Every instance turns off the base class's login-user update flag, whichever factory made
		// it.
		setUpdateNewLoginUser(false);
	}

	/**
	 * 创建账号登录请求
	 */
	public static CredentialLoginCoder create(Context ctx,
			final String userName, final String password) {
		CredentialLoginCoder protocol = new CredentialLoginCoder(ctx,
				ProtocolConfig.accountUrl, ProtocolContext.getInstance()) {

			@Override
			protected JSONObject buildBody(ProtocolContext ctx)
					throws JSONException {
				JSONObject body = new JSONObject();
				// The credentials are captured by the anonymous class, not kept in fields of the
				// coder.
				body.put("UserName", userName);
				body.put("Password", password);
				return body;
			}
		};
		protocol.setEncryptType(ENCRYPT_AES);
		protocol.setActID((short) 0x31);
		// Stored on the instance because parsing and failure handling read accountName, not the
		// captured userName.
		protocol.accountName = userName;
		return protocol;
	}

	/**
	 * 创建渠道号登录请求
	 */
	public static CredentialLoginCoder createBridetra(Context ctx,
			String accountName, final String accessToken) {
		CredentialLoginCoder protocol = new CredentialLoginCoder(ctx,
				ProtocolConfig.accountUrl, ProtocolContext.getInstance()) {

			@Override
			protected JSONObject buildBody(ProtocolContext ctx)
					throws JSONException {
				JSONObject body = new JSONObject();
				body.put("Bridetra_AccessToken", accessToken);
				return body;
			}
		};
		protocol.setEncryptType(ENCRYPT_AES);
		protocol.setActID((short) 0x33);
		// Here accountName is only a local label; it is not sent, since the body carries just the
		// channel token.
		protocol.accountName = accountName;
		return protocol;
	}

	@Override
	protected JSONObject onPrepareRequestBody(ProtocolContext ctx)
			throws JSONException {
		// Dispatches to the factory-specific body built by the anonymous subclass.
		return buildBody(ctx);
	}

	protected abstract JSONObject buildBody(ProtocolContext ctx)
			throws JSONException;

	@Override
	protected ProtocolResult<Boolean, String> onParseAutoLoginToken(
			LoginUser loginUser, JSONObject response) {
		super.onParseAutoLoginToken(loginUser, response);

		ProtocolResult<Boolean, String> result = new ProtocolResult<Boolean, String>(
				true, null);
		String accountId = JsonUtils.getString(response, "AccountID");
		if (TextUtils.isEmpty(accountId)) {
			result.first = false;
			result.second = getAbsentErrorDesc("AccountID");
			return result;
		}
		String sign = JsonUtils.getString(response, "AutoLoginSign");
		if (TextUtils.isEmpty(sign)) {
			result.first = false;
			result.second = getAbsentErrorDesc("AutoLoginSign");
			return result;
		}
		AutoLoginToken token = new AutoLoginToken();
		token.setUidType(1);
		token.setUid(accountId);
		token.setSign(sign);

		// An empty accountName leaves whatever local name the base parsing set.
		if (!TextUtils.isEmpty(this.accountName)) {
			loginUser.setLocalAccountName(this.accountName);
		}
		loginUser.setAutoLoginToken(token);
		return result;
	}

	@Override
	protected boolean onLoginFail(ProtocolContext ctx, int code,
			ProtocolResult<String, Object> result, JSONObject response) {
		// For 41100 and 34100 the saved passport of type 1 is removed, and only when an account
		// name is known.
		if (code == 41100 || code == 34100) {
			// 删除本地保存的该账号
			if (!TextUtils.isEmpty(accountName)) {
				PassportApi.deletePassportByAccount(
						this.getAppContext(), 1, accountName);
			}
		}
		// All four codes get a LoginContext. For example, 41101 keeps the saved passport but still
		// carries the server's AlertMessageTitle and AlertMessageBody to the caller.
		if (code == 41100 || code == 34100 || code == 41101 || code == 34101) {
			LoginContext lctx = new LoginContext();
			// The access token here comes from the failure reply, not from the request.
			lctx.setAccessToken(JsonUtils.getString(response, "AccessToken"));
			if (!TextUtils.isEmpty(this.accountName)) {
				lctx.setAccountName(this.accountName);
			}
			lctx.setAccountType(1);

			LoginGuide guide = new LoginGuide();
			guide.setTitle(JsonUtils.getString(response, "AlertMessageTitle"));
			guide.setContent(JsonUtils.getString(response, "AlertMessageBody"));
			lctx.setGuide(guide);
			result.second = lctx;
		}
		// Returns true for every code, whether or not a context was attached.
		return true;
	}

}
