package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.LotteryHistoryItem;

import java.util.List;

/**
 * Lottery chances reply: the phone, the chances, the history awards and a total.
 */
public class LotteryChancesResponse extends BaseResponse {

	private String phone;
	private List<LotteryChance> chances;
	private List<LotteryHistoryItem> historyAwards;
	/**
	 * Lists are stored as given and are not copied. They stay null until set.
	 */
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public List<LotteryChance> getChances() {
		return chances;
	}

	public void setChances(List<LotteryChance> chances) {
		this.chances = chances;
	}

	public List<LotteryHistoryItem> getHistoryAwards() {
		return historyAwards;
	}

	public void setHistoryAwards(List<LotteryHistoryItem> historyAwards) {
		this.historyAwards = historyAwards;
	}

	/**
	 * Plain holder with public fields and no accessors. Each one is an id with a start and an
	 * end time.
	 */
	public static class LotteryChance {
		public int id;
		public String startTime;
		public String endTime;
	}
}
