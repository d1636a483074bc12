/*
 * Carries one list of ThirdPayBenefitItem entries. The list is null until setItems runs and is
 * kept by reference.
 */
package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.ThirdPayBenefitItem;

import java.util.List;

public class ThirdPayBenefitResponse extends BaseResponse {

	private List<ThirdPayBenefitItem> items;

	public List<ThirdPayBenefitItem> getItems() {
		return items;
	}

	public void setItems(List<ThirdPayBenefitItem> items) {
		this.items = items;
	}

}
