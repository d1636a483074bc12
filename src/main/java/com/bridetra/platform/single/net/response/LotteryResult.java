package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.AwardItem;

import java.util.List;

/**
 * Full lottery result: the award list, the main award, display texts, a link, a timestamp and a
 * count.
 */
public class LotteryResult extends BaseResponse {

	/**
	 * A status of -1 means it was never set. The code field defaults to 0 instead.
	 */
	private int status = -1;
	private int code;
	private List<AwardItem> awardItems;
    private AwardItem mainAward;
    private String title;
	private String subtitle;
	private String link;
	private long timestamp;
	private int count;

	/**
	 * Returns the stored list itself, not a copy, so changes made by callers reach this object.
	 */
	public List<AwardItem> getAwardItems() {
		return awardItems;
	}

	public void setAwardItems(List<AwardItem> awardItems) {
		this.awardItems = awardItems;
	}

    public AwardItem getMainAward() {
        return mainAward;
    }

    public void setMainAward(AwardItem mainAward) {
        this.mainAward = mainAward;
    }

    public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	/**
	 * A long with no unit given here, so callers must agree with the sender on its scale.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
