/*
 * Describes one push message: an id, icon, title, content and url, plus a display type and an
 * action. The static constants list the values expected for the type and action. New items start
 * as PUSHTYPE_ICONTITLE with PUSHACTION_PAGE, and the object is Serializable with plain accessors.
 */
package com.bridetra.platform.single.item;

import java.io.Serializable;

public class PushItem implements Serializable {

	public static final String PUSHACTION_DOWNLOAD = "download";
	public static final String PUSHACTION_PAGE = "page";
	public static final String PUSHACTION_APP = "app";

	public static final int PUSHTYPE_ICONTITLE = 1;
	public static final int PUSHTYPE_FULLICON = 2;

	private String pushId;

	private String pushIcon;
	private String pushTitle;
	private String pushContent;
	private String pushUrl;

	/**
	 * Defaults to 1. setPushType does not check its argument, so a value other than 1 or 2 is kept
	 * as given.
	 */
	private int pushType = PUSHTYPE_ICONTITLE;
	/**
	 * Starts as "page". setPushAction stores any string, including ones that match none of the
	 * three constants.
	 */
	private String pushAction = PUSHACTION_PAGE;

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getPushIcon() {
		return pushIcon;
	}

	public void setPushIcon(String pushIcon) {
		this.pushIcon = pushIcon;
	}

	public String getPushTitle() {
		return pushTitle;
	}

	public void setPushTitle(String pushTitle) {
		this.pushTitle = pushTitle;
	}

	public String getPushContent() {
		return pushContent;
	}

	public void setPushContent(String pushContent) {
		this.pushContent = pushContent;
	}

	public String getPushUrl() {
		return pushUrl;
	}

	public void setPushUrl(String pushUrl) {
		this.pushUrl = pushUrl;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public String getPushAction() {
		return pushAction;
	}

	public void setPushAction(String pushAction) {
		this.pushAction = pushAction;
	}

}
