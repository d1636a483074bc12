package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.ResultAward;

/**
 * Result of a lottery draw.
 */
public class LotteryResponse extends BaseResponse {
	
	/**
	 * -1 means no result has been set. resultAward stays null until it is assigned.
	 */
	private int result = -1;
	private ResultAward resultAward = null;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public ResultAward getResultAward() {
		return resultAward;
	}

	public void setResultAward(ResultAward resultAward) {
		this.resultAward = resultAward;
	}
}
