/*
 * Builds a list of PayChannelConfig objects and a check id from a JSON object; the only
 * constructor takes that JSON. After construction the values can be read or replaced through
 * accessors. Any exception during parsing is printed and swallowed, keeping whatever was read so
 * far.
 */
package com.bridetra.platform.single.net.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridetra.platform.single.pojos.PayChannelConfig;

public class PayChannelResponse extends BaseResponse {

	private ArrayList<PayChannelConfig> channels;
	private int checkId;

	public PayChannelResponse(JSONObject json) {
		channels = new ArrayList<PayChannelConfig>();
		try {
			// optJSONArray returns null when paychannels is missing or not an array, which makes
			// length() throw. The catch then leaves channels empty and checkId at 0.
			JSONArray channelJson = json.optJSONArray("paychannels");
			for (int i = 0; i < channelJson.length(); i++) {
				JSONObject channel = channelJson.optJSONObject(i);
				// Each element is passed on as its JSON text. A non-object element gives null from
				// optJSONObject, so toString() throws and the loop ends early, keeping the entries
				// already added.
				PayChannelConfig paychannelConfig = new PayChannelConfig(
						channel.toString());
				channels.add(paychannelConfig);
			}

			// checkId is read only after the whole loop succeeds. For example, paychannels with
			// two objects and checkId 7 give two configs and 7, but a failure inside the loop
			// leaves 0.
			checkId = json.optInt("checkId");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<PayChannelConfig> getChannels() {
		return channels;
	}

	public void setChannels(ArrayList<PayChannelConfig> channels) {
		this.channels = channels;
	}

	public int getCheckId() {
		return checkId;
	}

	public void setCheckId(int checkId) {
		this.checkId = checkId;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("QueryPayChannelAndAmountResult [")
				.append("paychannel=").append(channels).append(", checkId=")
				.append(checkId).append(", mErrorCode=").append(mErrorCode)
				.append(", mErrorString=").append(mErrorString)
				.append(", mAccepTime=").append(mAccepTime).append(", mTag=")
				.append(mTag).append("]");
		return builder.toString();
	}

}
