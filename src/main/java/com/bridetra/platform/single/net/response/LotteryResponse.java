package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.ResultAward;

/**
 * Result of a lottery draw.
 */
public class LotteryResponse extends BaseResponse {
	
	/**
	 * -1 means no award type has been set. award stays null until it is assigned.
	 */
	private int awardType = -1;
	private ResultAward award = null;

	public int getAwardType() {
		return awardType;
	}

	public void setAwardType(int awardType) {
		this.awardType = awardType;
	}

	public ResultAward getAward() {
		return award;
	}

	public void setAward(ResultAward award) {
		this.award = award;
	}
}
