package com.bridetra.platform.single.net.response;

/**
 * Response holding one text value.
 */
public class BindIdResponse extends BaseResponse {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
