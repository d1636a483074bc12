package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.LotteryHistoryItem;

import java.util.List;

/**
 * Lottery chances reply: a name, the chance entries, the history items and a count.
 */
public class LotteryChancesResponse extends BaseResponse {

	private String name;
	private List<LotteryChance> entries;
	private List<LotteryHistoryItem> items;
	/**
	 * Lists are stored as given and are not copied. They stay null until set.
	 */
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<LotteryChance> getEntries() {
		return entries;
	}

	public void setEntries(List<LotteryChance> entries) {
		this.entries = entries;
	}

	public List<LotteryHistoryItem> getItems() {
		return items;
	}

	public void setItems(List<LotteryHistoryItem> items) {
		this.items = items;
	}

	/**
	 * Plain holder with public fields and no accessors. Each one is an id with a title and a
	 * value.
	 */
	public static class LotteryChance {
		public int id;
		public String title;
		public String value;
	}
}
