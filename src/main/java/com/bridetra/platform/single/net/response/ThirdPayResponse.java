/*
 * Holds a third-party pay reply: order and product ids, channel, code, description, currency, tag,
 * pay url, ticket, token, day limit and count. It also holds a map of named boolean flags and a
 * second group of pay-channel settings. The constructor creates the flag map, which putFlag fills
 * and getFlags exposes. Everything else is set and read through plain accessors, with ticket and
 * token stored in crossed fields.
 */
package com.bridetra.platform.single.net.response;

import java.util.HashMap;
import java.util.Map;

public class ThirdPayResponse extends BaseResponse {

	/**
	 * flags is non-null once the constructor runs, since the no-argument constructor is the only
	 * one and it creates the map.
	 */
	private Map<String, Boolean> flags;

	private String orderId;
	private String productId;
	private String channel;
	private String code;
	private String description;
	private String currency;
	private String tag;
	private String payUrl;
	/**
	 * The value passed to setTicket lives in field token, and the one passed to setToken lives in
	 * field ticket. Each getter reads the field its own setter writes, so getTicket returns what
	 * setTicket stored.
	 */
	private String ticket;
	private String token;
	private int dayLimit;
	
	private int count;

	public ThirdPayResponse() {
		super();
		flags = new HashMap<String, Boolean>();
	}

	public int getDayLimit() {
		return dayLimit;
	}

	public void setTicket(String ticket) {
		this.token = ticket;
	}

	public void setDayLimit(int dayLimit) {
		this.dayLimit = dayLimit;
	}

	public String getTicket() {
		return token;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Returns the live map, not a copy, so changes a caller makes to it show up here too.
	 */
	public Map<String, Boolean> getFlags() {
		return flags;
	}

	public void setToken(String token) {
		this.ticket = token;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getToken() {
		return ticket;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCurrency() {
		return currency;
	}

	public String getTag() {
		return tag;
	}

	public int getCount() {
		return count;
	}

	/**
	 * The boolean is boxed to Boolean on put, and a key already present has its value replaced.
	 * HashMap also accepts a null key.
	 */
	public void putFlag(String key, boolean value) {
		flags.put(key, value);
	}

	// The values of the pay-channel config reply (tag 147).
	private String yeepayList;
	/**
	 * checkId is a String here, not an int as in PayChannelResponse, so callers comparing it must
	 * treat it as text.
	 */
	private String checkId;
	private String alipayDiscount;
	private String tencentmmDiscount;
	/**
	 * needVerify, verified and forceVerify are strings, not booleans; nothing here converts them.
	 */
	private String needVerify;
	private String verified;
	private String forceVerify;
	private String parentUrl;
	/**
	 * tencentpayType and paytoolsVersion are the only ints in this group and read 0 until set; the
	 * strings read null.
	 */
	private int tencentpayType;
	private String tencentpayName;
	private int paytoolsVersion;
	private String paytoolsUrl;

	public String getYeepayList() {
		return yeepayList;
	}

	public void setYeepayList(String yeepayList) {
		this.yeepayList = yeepayList;
	}

	public String getCheckId() {
		return checkId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public String getAlipayDiscount() {
		return alipayDiscount;
	}

	public void setAlipayDiscount(String alipayDiscount) {
		this.alipayDiscount = alipayDiscount;
	}

	public String getTencentmmDiscount() {
		return tencentmmDiscount;
	}

	public void setTencentmmDiscount(String tencentmmDiscount) {
		this.tencentmmDiscount = tencentmmDiscount;
	}

	public String getNeedVerify() {
		return needVerify;
	}

	public void setNeedVerify(String needVerify) {
		this.needVerify = needVerify;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	public String getForceVerify() {
		return forceVerify;
	}

	public void setForceVerify(String forceVerify) {
		this.forceVerify = forceVerify;
	}

	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	public int getTencentpayType() {
		return tencentpayType;
	}

	public void setTencentpayType(int tencentpayType) {
		this.tencentpayType = tencentpayType;
	}

	public String getTencentpayName() {
		return tencentpayName;
	}

	public void setTencentpayName(String tencentpayName) {
		this.tencentpayName = tencentpayName;
	}

	public int getPaytoolsVersion() {
		return paytoolsVersion;
	}

	public void setPaytoolsVersion(int paytoolsVersion) {
		this.paytoolsVersion = paytoolsVersion;
	}

	public String getPaytoolsUrl() {
		return paytoolsUrl;
	}

	public void setPaytoolsUrl(String paytoolsUrl) {
		this.paytoolsUrl = paytoolsUrl;
	}
}
