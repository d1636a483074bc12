/*
 * Carries a list of QuickpayCardInfoData, exposed as the bind list. The list is null until
 * setBindList runs, and the setter keeps the caller's list itself rather than a copy.
 */
package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.QuickpayCardInfoData;

import java.util.List;

public class BindListResponse extends BaseResponse {
	private List<QuickpayCardInfoData> quickpayCards;

	public List<QuickpayCardInfoData> getBindList() {
		return quickpayCards;
	}

	public void setBindList(List<QuickpayCardInfoData> quickpayCards) {
		this.quickpayCards = quickpayCards;
	}
}
