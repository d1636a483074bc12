package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.AwardItem;

import java.util.List;

/**
 * Full lottery result: the chosen awards, the award, start and end, the phone, the time left,
 * the confirm flag, the lottery id and the chances left.
 */
public class LotteryResult extends BaseResponse {

	/**
	 * A confirm flag of -1 means it was never set. The lottery id defaults to 0 instead.
	 */
	private int confirmFlag = -1;
	private int lotteryId;
	private List<AwardItem> chosenItems;
    private AwardItem awardItem;
    private String stm;
	private String etm;
	private String phone;
	private long toEndTime;
	private int chanceCount;

	/**
	 * Returns the stored list itself, not a copy, so changes made by callers reach this object.
	 */
	public List<AwardItem> getChosenItems() {
		return chosenItems;
	}

	public void setChosenItems(List<AwardItem> chosenItems) {
		this.chosenItems = chosenItems;
	}

    public AwardItem getAwardItem() {
        return awardItem;
    }

    public void setAwardItem(AwardItem awardItem) {
        this.awardItem = awardItem;
    }

    public String getEtm() {
		return etm;
	}

	public void setEtm(String etm) {
		this.etm = etm;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * A long with no unit given here, so callers must agree with the sender on its scale.
	 */
	public long getToEndTime() {
		return toEndTime;
	}

	public void setToEndTime(long toEndTime) {
		this.toEndTime = toEndTime;
	}

	public int getChanceCount() {
		return chanceCount;
	}

	public void setChanceCount(int chanceCount) {
		this.chanceCount = chanceCount;
	}

	public String getStm() {
		return stm;
	}

	public void setStm(String stm) {
		this.stm = stm;
	}

	public int getConfirmFlag() {
		return confirmFlag;
	}

	public void setConfirmFlag(int confirmFlag) {
		this.confirmFlag = confirmFlag;
	}

	public int getLotteryId() {
		return lotteryId;
	}

	public void setLotteryId(int lotteryId) {
		this.lotteryId = lotteryId;
	}

}
