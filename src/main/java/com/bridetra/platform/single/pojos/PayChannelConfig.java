/*
 * Payment channel configuration loaded either from a JSON string or from the current row of a
 * Cursor. Both paths parse the amounts JSON array into amountMap, keyed by each entry's amount
 * string. An entry with no dest of its own falls back to headDest. The boolean variants read only
 * the array (or column 0), leaving the other fields unset.
 */
package com.bridetra.platform.single.pojos;

import android.database.Cursor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付方式配置
 */
public class PayChannelConfig {
	public String operator;
	public String channelName; // 支付方式
	public String subtitle; // 副标题
	public String valid; // 是否可用
	public String validStart; // 有效期起始日期
	public String validEnd; // 有效期结束日期
	public String amounts; // 金额列表（JSON数组）
	public String remark;
	public String dayMax; // 日上限值
	public String headDest; // 短信号头
	/**
	 * Keyed by the amount string. If an amount appears twice, the later entry replaces the earlier
	 * one.
	 */
	public HashMap<String, SMSAmountsItem> amountMap = new HashMap<String, SMSAmountsItem>();

	public PayChannelConfig(Cursor c) {
		loadFromCursor(c, false);
	}

	public PayChannelConfig(Cursor c, boolean onlyAmountColumn) {
		loadFromCursor(c, onlyAmountColumn);
	}

	public PayChannelConfig(String json) {
		loadFromJson(json, false);
	}

	public PayChannelConfig(String json, boolean onlyArray) {
		loadFromJson(json, onlyArray);
	}

	/**
	 * With onlyArray the whole input is the array, so headDest stays null and entries without dest
	 * get a null dest. Any exception is printed and swallowed, which keeps the fields and map
	 * entries set before the failure.
	 */
	private void loadFromJson(String json, boolean onlyArray) {
		try {
			JSONObject jo = null;
			if (onlyArray) {
				amounts = json;
			} else {
				jo = new JSONObject(json);
				// optString yields "" for a missing key, while the has/getString pairs below leave
				// validStart, validEnd and dayMax null when the key is absent.
				operator = jo.optString("operator");
				amounts = jo.optString("amounts");
				channelName = jo.optString("channel_name");
				valid = jo.optString("isvalid");
				if (jo.has("valid_start"))
					validStart = jo.getString("valid_start");
				if (jo.has("valid_end"))
					validEnd = jo.getString("valid_end");
				if (jo.has("day_max"))
					dayMax = jo.getString("day_max");
				headDest = jo.optString("dest");
			}
			// A missing "amounts" key leaves amounts as "", which the JSONArray constructor
			// rejects; the catch then leaves the map empty.
			JSONArray ja = new JSONArray(amounts);
			for (int i = 0; i < ja.length(); i++) {
				SMSAmountsItem item = new SMSAmountsItem();
				jo = ja.getJSONObject(i);
				// An entry without "amount" is stored under "", whereas the Cursor path uses
				// getString and stops at such an entry.
				String key = jo.optString("amount");
				item.setAmount(key);
				if (jo.has("code"))
					item.setCode(jo.getString("code"));
				if (jo.has("dest"))
					item.setDest(jo.getString("dest"));
				else
					item.setDest(headDest);
				if (jo.has("limit"))
					item.setLimits(jo.getInt("limit"));
				if (jo.has("subject"))
					item.setSubject(jo.getString("subject"));
				amountMap.put(key, item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The Cursor must already be on a row. These reads sit outside the try, so their errors reach
	 * the caller. subtitle, remark and dayMax stay null in this path.
	 */
	private void loadFromCursor(Cursor c, boolean onlyAmountColumn) {
		if (onlyAmountColumn) {
			amounts = c.getString(0);
		} else {
			operator = c.getString(c.getColumnIndex("operator"));
			channelName = c.getString(c.getColumnIndex("channel"));
			amounts = c.getString(c.getColumnIndex("amount"));
			valid = c.getString(c.getColumnIndex("isvalid"));
			validStart = c.getString(c.getColumnIndex("valid_start"));
			validEnd = c.getString(c.getColumnIndex("valid_end"));
			headDest = c.getString(c.getColumnIndex("head_dest"));
		}
		try {
			JSONArray ja = new JSONArray(amounts);
			for (int i = 0; i < ja.length(); i++) {
				SMSAmountsItem item = new SMSAmountsItem();
				JSONObject jo = ja.getJSONObject(i);
				String key = jo.getString("amount");
				item.setAmount(key);
				if (jo.has("code"))
					item.setCode(jo.getString("code"));
				if (jo.has("dest"))
					item.setDest(jo.getString("dest"));
				else
					item.setDest(headDest);
				if (jo.has("limit"))
					item.setLimits(jo.getInt("limit"));
				if (jo.has("subject"))
					item.setSubject(jo.getString("subject"));
				amountMap.put(key, item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getAmounts() {
		return amounts;
	}

	public void setAmounts(String amounts) {
		this.amounts = amounts;
	}

	/**
	 * True only for the exact string "1"; null, "" and any other text give false.
	 */
	public boolean isValid() {
		return "1".equals(valid);
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public String getValidStart() {
		return validStart;
	}

	public void setValidStart(String validStart) {
		this.validStart = validStart;
	}

	public String getValidEnd() {
		return validEnd;
	}

	public void setValidEnd(String validEnd) {
		this.validEnd = validEnd;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDayMax() {
		return dayMax;
	}

	public void setDayMax(String dayMax) {
		this.dayMax = dayMax;
	}

}
