/*
 * Holds one string, which is read and written as the bind id through getBindId and setBindId.
 */
package com.bridetra.platform.single.net.response;

public class BindIdResponse extends BaseResponse {

	private String text;

	public String getBindId() {
		return text;
	}

	public void setBindId(String text) {
		this.text = text;
	}
}
