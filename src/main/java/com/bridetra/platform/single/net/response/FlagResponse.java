package com.bridetra.platform.single.net.response;

/**
 * Reply with a version (checkId) and a data string. The static KEY_ names are JSON field names shared as plain
 * strings.
 */
public class FlagResponse extends BaseResponse {
    /**
     * These fields are public, static and not final, so any code can reassign them at runtime.
     */
    public static String KEY_CHECK_ID = "checkId";
    public static String KEY_CARD_LIST = "card_list";
    public static String KEY_ID = "id";
    public static String KEY_CNAME = "cname";
    public static String KEY_CHILDS = "childs";
    public static String KEY_CHILDNAME = "childname";
    public static String KEY_CHARGE_POINTS = "charge_points";
    public static String KEY_EXCHANGE_RATE = "exchange_rate";
	
	private String data;
	private int checkId;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getCheckId() {
		return checkId;
	}

	public void setCheckId(int checkId) {
		this.checkId = checkId;
	}
}
