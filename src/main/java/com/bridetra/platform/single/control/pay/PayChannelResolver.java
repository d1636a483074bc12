/*
 * Chooses how the payment screen opens for one SMS amount and fills a DKPayChannelViewValue with
 * the view type, channel, billing item or carrier data to show. resolvePayView is the main path.
 * With a usable SIM it tries the cm billing sequence, then the billing point stored for the
 * amount, then the per-amount channel list, and otherwise falls back to the other-payment view.
 * Every candidate channel must pass isOverDailyLimit, which compares today's recorded payments
 * with a limit from preferences or a default. The public methods overwrite the context and
 * channelHint fields, so resolvePayView must set channelHint before tryPayByBillingSequence reads
 * it.
 */
package com.bridetra.platform.single.control.pay;

import android.content.Context;
import android.text.TextUtils;

import com.bridetra.platform.single.channel.ChannelAmountStore;
import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.channel.PropsChannelStore;
import com.bridetra.platform.single.channel.ThirdPaySupportDao;
import com.bridetra.platform.single.control.ViewType;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.item.DKCMMdoData;
import com.bridetra.platform.single.item.DKCMYBKData;
import com.bridetra.platform.single.item.DKPropsChannelInfo;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.net.NetworkState;
import com.bridetra.platform.single.pay.data.DKPayChannelViewValue;
import com.bridetra.platform.single.pojos.PayChannelConfig;
import com.bridetra.platform.single.pojos.SMSAmountsItem;
import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.ChannelUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.PhoneUtil;
import com.bridetra.platform.single.util.PreferenceUtil;

import java.util.List;

/**
 * 支付渠道解析和视图组装
 */
public class PayChannelResolver {

	/**
	 * Reassigned from the current SdkManager activity by the public methods other than
	 * createOtherView; helpers get it as a parameter or fetch the activity themselves.
	 */
	private Context context;
	/**
	 * Channel the caller asked for, or null to accept any; kept in a field because
	 * tryPayByBillingSequence reads it from here rather than from a parameter.
	 */
	String channelHint;
	private Logger log = Logger.getLogger(getClass().getName());

	/**
	 * True only when the yeepay config exists and its amountMap has a key equal to this exact
	 * string, e.g. "10" matches key "10" but not "10.0".
	 */
	private boolean hasSmsAmount(String smsAmount) {
		ThirdPaySupportDao thirdPaySupportDao = ThirdPaySupportDao.getInstance(SdkManager.getInstance()
				.getController().getActivity());
		PayChannelConfig payChannalConfig = thirdPaySupportDao.getYeepayInfo();
		if (payChannalConfig != null) {
			SMSAmountsItem tmp = payChannalConfig.amountMap.get(smsAmount);
			if (tmp != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 生成其他支付方式的界面参数
	 */
	public DKPayChannelViewValue createOtherView(String smsAmount) {
		DKPayChannelViewValue viewValue = new DKPayChannelViewValue();
		viewValue.setPayChannel("");
		viewValue.setViewType(ViewType.VT_PayMainOtherView);
		viewValue.setFlagShowYeeCard(hasSmsAmount(smsAmount));
		return viewValue;
	}

	/**
	 * Uses the stored "pay_show" value only when the network is up and the value is non-empty,
	 * else "cashier_desk"; getCashierDeskType reads the same key with the same default, so both
	 * always agree.
	 */
	public String getPayShowMode() {
		String payShowMode = "cashier_desk";
		context = SdkManager.getInstance().getController().getActivity();
		PreferenceUtil sp = PreferenceUtil.getInstance(context);
		boolean isConnect = NetworkState.isNetworkAvailable(context);
		if (isConnect) {
			String payShow = sp.getString("pay_show");
			if (!TextUtils.isEmpty(payShow)) {
				payShowMode = payShow;
			}
		}
		return payShowMode;
	}

	public String getCashierDeskType() {
		String cashierDeskType = "cashier_desk";
		context = SdkManager.getInstance().getController().getActivity();
		PreferenceUtil sp = PreferenceUtil.getInstance(context);
		boolean isConnect = NetworkState.isNetworkAvailable(context);
		if (isConnect) {
			String cashierDeskTypeStr = sp.getString("pay_show");
			if (!TextUtils.isEmpty(cashierDeskTypeStr)) {
				cashierDeskType = cashierDeskTypeStr;
			}
		}
		return cashierDeskType;
	}

	/**
	 * Online the order comes from "payorder_discount", and the method returns null when that is
	 * unset. Offline it comes from "sequence_nonet", or from the six built-in channels when that
	 * is unset. A stored list keeps at least six slots, and missing or empty entries stay null,
	 * e.g. "alipay,,yeepay" gives alipay, null, yeepay, null, null, null.
	 */
	public String[] getPayChannelSequence() {
		context = SdkManager.getInstance().getController().getActivity();
		PreferenceUtil sp = PreferenceUtil.getInstance(context);
		String[] payChannelSequence = new String[6];
		boolean isConnect = NetworkState.isNetworkAvailable(context);
		if (isConnect) {
			String sequence = sp.getString("payorder_discount");
			if (sequence != null && !"".equals(sequence)) {
				payChannelSequence = sequence.split(",");
			} else {
				payChannelSequence = null;
			}
		} else {
			String sequence = sp.getString("sequence_nonet");
			if (sequence == null || "".equals(sequence)) {
				payChannelSequence[0] = "phone_sms";
				payChannelSequence[1] = "tencentmm";
				payChannelSequence[2] = "alipay";
				payChannelSequence[3] = "quickpay";
				payChannelSequence[4] = "gamecard";
				payChannelSequence[5] = "yeepay";
			} else {
				String[] sequences = sequence.split(",");
				if (sequences.length > payChannelSequence.length) {
					payChannelSequence = new String[sequences.length];
				}
				for (int i = 0; i < sequences.length; i++) {
					if (sequences[i] != null && !sequences[i].equals("")) {
						payChannelSequence[i] = sequences[i];
					}
				}
			}
		}
		return payChannelSequence;
	}

	/**
	 * With no SIM card, or with clientType "qpfangshua", this goes straight to the other-payment
	 * view; every path recomputes the yee-card flag from hasSmsAmount before returning.
	 */
	public DKPayChannelViewValue resolvePayView(String payShowMode, String smsAmount, DKCMMdoData cmMdoData,
			DKCMYBKData ybkData, String clientType, String channelHint) {
		String simMnc = DKSingleSDKSettings.PHONE_MNC;

		DKPayChannelViewValue result = new DKPayChannelViewValue();
		context = SdkManager.getInstance().getController().getActivity();

		this.channelHint = channelHint;
		result.setFlagShowYeeCard(hasSmsAmount(smsAmount));

		// 判断sim卡是否可用
		if (PhoneUtil.hasSimCard(context) && !"qpfangshua".equals(clientType)) {
			// 从数据库中取得计费点信息
			PropsChannelStore cpChannelDao = PropsChannelStore.getInstance(context);
			DKPropsChannelInfo cpChannelInfo = cpChannelDao.queryProps(payShowMode, smsAmount, simMnc);
			String appKey = ChannelUtil.getAppKey(context);
			// 移动卡按计费顺序尝试mdo、ybkcm渠道
			boolean billingFilled = tryPayByBillingSequence(result, context, smsAmount, cpChannelInfo, appKey,
					cmMdoData, ybkData);
			// Recomputing the flag here replaces the false that fillChannelData set.
			if (billingFilled) {
				result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
				return result;
			}
			// The three alternatives together mean dest and code are not both the empty string; a
			// null value does not equal "" and counts as present.
			if (cpChannelInfo != null &&
					(("".equals(cpChannelInfo.getDest()) && "".equals(cpChannelInfo.getCode()) == false)
					||
					("".equals(cpChannelInfo.getDest()) == false && "".equals(cpChannelInfo.getCode())) ||
					("".equals(cpChannelInfo.getDest()) == false && "".equals(cpChannelInfo.getCode()) == false))) {
				String channel = cpChannelInfo.getChannel();
				// 需要检查一下channel是否为空
				if (channel == null || "".equals(channel) || "other".equals(channel)) {
					log.debug("通过tag141数据库查询短信支付返回渠道为空");
					result.setPayChannel("");
					result.setViewType(ViewType.VT_PayMainOtherView);
					result.setCmMdoData(null);
					result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
				} else if (channel.equals("mdo") && (channelHint == null || channelHint.equals(channel))) {
					result = findSmsChannelView(context, smsAmount, appKey, channelHint);
					result.setCmMdoData(null);
					result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
					return result;
				} else {
					// 检查渠道是否超过日限
					boolean isOverDaily = isOverDailyLimit(channel, cpChannelInfo.getPrice(), appKey);
					if (!isOverDaily && (channelHint == null || channelHint.equals(channel))) {
						// 设置界面显示
						if ("wo_storecp".equals(channel)) {
							// 沃商店渠道
							result.setViewType(ViewType.VT_PayCPWoShopView);
							result.setPayChannel("wo_storecp");
						} else {
							result.setViewType(ViewType.VT_PayMainSMSView);
							result.setPayChannel(channel);
						}
						// 设置计费点的内容
						SMSAmountsItem smsAmountItem = new SMSAmountsItem(smsAmount, cpChannelInfo.getCode(),
								cpChannelInfo.getDest(), cpChannelInfo.getChannel());
						result.setSmsAmount(smsAmountItem);
						result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
						return result;
					} else {
						// 超过日限或不是指定渠道，转入找计费方式
						result = findSmsChannelView(context, smsAmount, appKey, channelHint);
						result.setCmMdoData(null);
						result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
						return result;
					}
				}
			} else {
				log.debug("读取支付tag145返回的计费点信息2");
				// 没有计费点，转入找支付方式
				result = findSmsChannelView(context, smsAmount, appKey, channelHint);
				result.setCmMdoData(null);
			}
		} else {
			// 无卡或指定参数不支持短信支付，使用其他支付渠道
			log.debug("无卡或设置指定参数不支持短信支付");
			result.setPayChannel("");
			result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
			result.setViewType(ViewType.VT_PayMainOtherView);
		}

		log.debug("获取的viewValue" + result.toString());
		result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
		return result;
	}

	/**
	 * 移动卡按计费顺序依次检查mdo、ybkcm渠道
	 */
	private boolean tryPayByBillingSequence(DKPayChannelViewValue result, Context context, String smsAmount,
			DKPropsChannelInfo cpChannelInfo, String appKey, DKCMMdoData cmMdoData, DKCMYBKData ybkData) {
		String simoper = DKSingleSDKSettings.PHONE_MNC;
		boolean filled = false;
		if ("cm".equals(simoper)) {
			PreferenceUtil sp = PreferenceUtil.getInstance(context);
			// Only two of the four default slots are set; the null slots match neither channel.
			String[] sequencesOfMobile = new String[4];
			String sequence = sp.getString("dk_sequence_of_mobile_billing");
			if (sequence == null || "".equals(sequence)) {
				sequencesOfMobile[0] = "mdo";
				sequencesOfMobile[1] = "ybkcm";
			} else {
				sequencesOfMobile = sequence.split(",");
			}
			sp.getInt("dk_flag_support_mm", -1);
			sp.getInt("dk_flag_support_gb_sdk", -1);
			int mdoFlag = sp.getInt("dk_flag_support_mdo", -1);
			int ybksdkFlag = sp.getInt("dk_flag_support_ybk_sdk", -1);

			for (int j = 0; j < sequencesOfMobile.length; j++) {
				String channelUid = sequencesOfMobile[j];
				if (channelHint == null || channelHint.equals(channelUid)) {
					// Because && binds before ||, mdo qualifies when its flag is absent (-1) and
					// cmMdoData is present, or when the billing point names mdo regardless of the
					// flag.
					if ("mdo".equals(channelUid)
							&& (mdoFlag == -1 && cmMdoData != null || (cpChannelInfo != null && "mdo"
									.equals(cpChannelInfo.getChannel())))) {
						boolean isOverDaily = isOverDailyLimit(channelUid, smsAmount, appKey);
						if (!isOverDaily) {
							filled = fillChannelData(result, channelUid, cpChannelInfo, cmMdoData, ybkData);
							break;
						}
					} else if ("ybkcm".equals(channelUid)
							&& (ybksdkFlag == 1 || ybksdkFlag == -1)
							&& ybkData != null) {
						boolean isOverDaily = isOverDailyLimit(channelUid, smsAmount, appKey);
						if (!isOverDaily) {
							filled = fillChannelData(result, channelUid, cpChannelInfo, cmMdoData, ybkData);
							break;
						}
					}
				}
			}
		}
		return filled;
	}

	/**
	 * 按短信金额查找未超日限的短信支付渠道；指定了渠道时从该渠道之后开始查找
	 */
	private DKPayChannelViewValue findSmsChannelView(Context context, String smsAmount, String appKey,
			String channelHint) {
		DKPayChannelViewValue result = new DKPayChannelViewValue();
		ChannelAmountStore channelAmountDao = ChannelAmountStore.getInstance(context);
		List<PayChannelConfig> payChannels = channelAmountDao.getSmsAmounts(smsAmount);
		if (payChannels != null && payChannels.size() != 0) {
			boolean isHint = false;
			for (int i = 0, len = payChannels.size(); i < len; i++) {
				String payChannelName = payChannels.get(i).getChannelName();
				if (channelHint == null) {
					boolean isOverDaily = isOverDailyLimit(payChannelName, smsAmount, appKey);
					if (isOverDaily) {
						continue;
					} else {
						SMSAmountsItem smsAmountItem = payChannels.get(i).amountMap.get(smsAmount);
						if (smsAmountItem != null) {
							return setSmsView(result, smsAmountItem, payChannelName);
						}
					}
				} else {
					if (!isHint) {
						if (channelHint.equals(payChannelName)) {
							isHint = true;
						} else {
							continue;
						}
					} else {
						boolean isOverDaily = isOverDailyLimit(payChannelName, smsAmount, appKey);
						if (isOverDaily) {
							continue;
						} else {
							SMSAmountsItem smsAmountItem = payChannels.get(i).amountMap.get(smsAmount);
							if (smsAmountItem != null) {
								return setSmsView(result, smsAmountItem, payChannelName);
							}
						}
					}
				}
			}
		}
		return setOtherView(result, smsAmount);
	}

	private DKPayChannelViewValue setOtherView(DKPayChannelViewValue result, String smsAmount) {
		result.setPayChannel("");
		result.setViewType(ViewType.VT_PayMainOtherView);
		result.setFlagShowYeeCard(hasSmsAmount(smsAmount));
		return result;
	}

	/**
	 * Fills result in place and returns the same object; the yee-card flag is left for the caller.
	 */
	private DKPayChannelViewValue setSmsView(DKPayChannelViewValue result, SMSAmountsItem smsAmountItem,
			String payChannelName) {
		if ("wo_storecp".equals(payChannelName)) {
			// 沃商店渠道
			result.setViewType(ViewType.VT_PayCPWoShopView);
			result.setPayChannel("wo_storecp");
		} else {
			result.setViewType(ViewType.VT_PayMainSMSView);
			result.setPayChannel(payChannelName);
		}
		// 设置计费点的内容
		result.setSmsAmount(smsAmountItem);
		return result;
	}

	/**
	 * 填充mdo或ybkcm渠道的界面参数
	 */
	private boolean fillChannelData(DKPayChannelViewValue result, String channelUid,
			DKPropsChannelInfo cpChannelInfo, DKCMMdoData cmMdoData, DKCMYBKData ybkData) {
		boolean filled = false;
		if ("mdo".equals(channelUid)) {
			if (cmMdoData != null) {
				if (cpChannelInfo == null || "".equals(cpChannelInfo.getDest()) || "".equals(cpChannelInfo.getCode())) {
					result.setCmMdoData(cmMdoData);
				} else {
					DKCMMdoData cmMdoDataTemp = new DKCMMdoData(cpChannelInfo.getPropsId(), cpChannelInfo.getPrice(),
							cpChannelInfo.getCode(), cpChannelInfo.getDest(), cmMdoData.getChannelNum());
					cmMdoDataTemp.setChannelNum(cmMdoData.getChannelNum());
					result.setCmMdoData(cmMdoDataTemp);
				}
				result.setFlagShowYeeCard(false);
				result.setPayChannel(channelUid);
				result.setViewType(ViewType.VT_PayMainSMSView);
				filled = true;
			}
		} else if ("ybkcm".equals(channelUid)) {
			result.setYbkData(ybkData);
			result.setFlagShowYeeCard(false);
			result.setPayChannel(channelUid);
			result.setViewType(ViewType.VT_PayYBKView);
			filled = true;
		}
		return filled;
	}

	/**
	 * 判断渠道是否超过日限，无网络时网络渠道直接视为超限。
	 */
	private boolean isOverDailyLimit(String channel, String amount, String appKey) {
		boolean isOver = true;
		boolean isConnect = NetworkState.isNetworkAvailable();
		if (isConnect == false) {
			// 无网络时网络渠道不可用
			if (channel.equals("hfb2") || channel.equals("llyd") || channel.equals("ztyd") || channel.equals("fwyd")) {
				return true;
			}
		}
		int dailyLimit = -1;
		PreferenceUtil sp = PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity());
		try {
			// The limit may be stored as an int or, when getInt throws ClassCastException, as a
			// numeric string; an unparsable string leaves -1.
			dailyLimit = sp.getInt(AppInfoUtil.buildKey(appKey, channel), -1);
		} catch (ClassCastException e) {
			try {
				String tmp = sp.getString(AppInfoUtil.buildKey(appKey, channel));
				dailyLimit = Integer.parseInt(tmp);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		log.debug("当前渠道日限：" + appKey + " channel:" + channel + " maxChannel:" + dailyLimit);
		// -1, whether absent, unparsable or stored, selects a default by operator: cm gives 200
		// for ybkcm and 50 otherwise, cu gives 50, and any other operator gives 100.
		if (dailyLimit == -1) {
			// 没有日限配置时使用默认值
			boolean isYC = "cm".equals(DKSingleSDKSettings.PHONE_MNC);
			if (isYC) {
				if ("mdo".equals(channel)) {
					dailyLimit = 50;
				} else if ("ybkcm".equals(channel)) {
					dailyLimit = 200;
				} else {
					dailyLimit = 50;
				}
			} else if ("cu".equals(DKSingleSDKSettings.PHONE_MNC)) {
				dailyLimit = 50;
			} else {
				dailyLimit = 100;
			}
		}
		String today = AppInfoUtil.getCurrentDate();
		String simType = PhoneUtil.getOperatorCode(SdkManager.getInstance().getController().getActivity());
		OrderDao smsRecordDao = OrderDao.getInstance(SdkManager.getInstance().getController().getActivity());
		double currentAmount = smsRecordDao.getPayMoneyByUdid(today, simType, channel, ChannelUtil.buildUdid(AppInfoUtil.getDeviceId()));
		// amount must be a numeric string, or Double.valueOf throws.
		double modifyAmount = Double.valueOf(amount);
		if (currentAmount < dailyLimit
				&& currentAmount + modifyAmount <= dailyLimit) {
			isOver = false;
		}
		return isOver;
	}
}
