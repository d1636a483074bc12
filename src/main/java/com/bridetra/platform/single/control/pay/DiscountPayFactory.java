/*
 * Decides which payment screen to open for a goods code and fills a DKPayChannelViewValue
 * describing it. resolvePayChannelValue is the entry point. When the operator code is "cm" it
 * first tries mobile billing (MDO or YBK), then follows the props channel record found for the
 * goods code, then walks the ordered SMS channel list in resolveSmsChannel, and falls back to the
 * other-payment view. Every SMS choice passes through isOverDailyLimit, which compares today's
 * paid total with a stored or default cap. The context field is assigned only inside
 * resolvePayChannelValue, so getPayShow, getPayShowSecond and getChannelSequence rely on that call
 * having run first.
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

public class DiscountPayFactory {
	
	private Context context;
	private Logger logger = Logger.getLogger(this
			.getClass().getName());

	

	/**
	 * 返回其他支付界面的数据，并标记是否显示yeecard
	 */
	public DKPayChannelViewValue getOtherViewValue (String goodsCode){
		// An empty pay channel means no specific channel is chosen. The yee card flag depends only
		// on whether the yeepay config has an amount entry for goodsCode.
		DKPayChannelViewValue payChannelViewValue  = new DKPayChannelViewValue();
		payChannelViewValue.setPayChannel("");
		payChannelViewValue.setViewType(ViewType.VT_PayMainOtherView);	
		payChannelViewValue.setFlagShowYeeCard(hasSmsAmount(goodsCode));
		return payChannelViewValue;
	}
	
	/**
	 * 读取支付界面样式，无网络或未设置时为cashier_desk
	 */
	public String getPayShow(){
		String payShow = "cashier_desk";
		PreferenceUtil p = PreferenceUtil.getInstance(context);
		if (NetworkState.isNetworkAvailable(context)) {
			payShow = p.getString("pay_show");
			if (TextUtils.isEmpty(payShow)) {
				payShow = "cashier_desk";
			}
		} 
		return payShow;
	}
	
	/**
	 * 读取第二个支付界面样式，无网络或未设置时为cashier_desk
	 */
	public String getPayShowSecond(){
		String payShow = "cashier_desk";
		PreferenceUtil p = PreferenceUtil.getInstance(context);
		if (NetworkState.isNetworkAvailable(context)) {
			// Same rule as getPayShow but reads the pay_show_second key, so the two styles are
			// configured independently.
			payShow = p.getString("pay_show_second");
			if (TextUtils.isEmpty(payShow)) {
				payShow = "cashier_desk";
			}
		} 
		return payShow;
	}
	
	/**
	 * Offline example: a saved sequence_nonet of "alipay,,yeepay" gives alipay, null, yeepay and
	 * then three more nulls, because empty pieces are skipped but keep their index. String.split
	 * drops trailing empty strings, so trailing commas never lengthen the result.
	 */
	public String[] getChannelSequence(){
		PreferenceUtil p = PreferenceUtil.getInstance(context);
		// Offline the array has at least six slots, and unset entries stay null. Online it is the stored
		// list split as-is, or null when nothing is stored, so callers must handle null.
		String[] payOrder = new String[6];
		if (NetworkState.isNetworkAvailable(context)) {
			String tempOrder = p.getString("payorder_discount");
			if (tempOrder != null && !"".equals(tempOrder)) {
				payOrder = tempOrder.split(",");// 获得到后台的顺序列表
			} else {
				payOrder = null;
			}
		} else {
			// 不联网，取本地保存的排序列表
			String tempOrder = p.getString("sequence_nonet");
			if (tempOrder != null && !"".equals(tempOrder)) {
				String[] dataBuffer = tempOrder.split(",");// 本地保存的排序列表
				if (dataBuffer.length > payOrder.length) {
					payOrder = new String[dataBuffer.length];
				}
				for (int i = 0; i < dataBuffer.length; i++) {
					if (dataBuffer[i] != null && !"".equals(dataBuffer[i])) {
						payOrder[i] = dataBuffer[i];// 作为不联网排序！
					}
				}
			} else {
				// With no saved offline order the six fixed channels are used, so the offline
				// result is never null.
				payOrder[0] = "phone_sms";
				payOrder[1] = "tencentmm";
				payOrder[2] = "alipay";
				payOrder[3] = "quickpay";
				payOrder[4] = "gamecard";
				payOrder[5] = "yeepay";
			}
		}
		return payOrder;
	}
	
	/**
	 * Order of decisions: no SIM card, or sourceId "qpfangshua", goes straight to the other view.
	 * Otherwise the props record for sequenceCode and goodsCode under the current operator is
	 * fetched, and tryMobileBillingChannel gets the first try. If it declines, the record picks
	 * the route: no record, or empty dest and code, searches all SMS channels; channel "mdo" also
	 * searches all of them; a channel over its limit searches only the channels after it; one
	 * under its limit opens the SMS view; an empty or "other" channel opens the other view.
	 */
	public DKPayChannelViewValue resolvePayChannelValue(
			String sequenceCode,String goodsCode,DKCMMdoData dkCMMdoData,DKCMYBKData mYBKData,String sourceId) {
		DKPayChannelViewValue payChannelViewValue = new DKPayChannelViewValue();
		//支付分流处理
		context = SdkManager.getInstance().getController().getActivity();
		payChannelViewValue.setFlagShowYeeCard(hasSmsAmount(goodsCode));
		// 短信支付方式处理
		if (!PhoneUtil.hasSimCard(context)||"qpfangshua".equals(sourceId)) {
			// 强制进入详细支付界面
			logger.info("无卡或设置指定参数不支持短信支付");
			payChannelViewValue.setPayChannel("");
			payChannelViewValue.setFlagShowYeeCard(hasSmsAmount(goodsCode));
			payChannelViewValue.setViewType(ViewType.VT_PayMainOtherView);			
		} else {
			DKPropsChannelInfo propsInfo = PropsChannelStore.getInstance(
					context).queryProps(sequenceCode, goodsCode, DKSingleSDKSettings.PHONE_MNC);
			String appKey = ChannelUtil.getAppKey(context);
			//移动MDO、YBK支付
			if(tryMobileBillingChannel(payChannelViewValue,context,goodsCode,propsInfo,appKey,dkCMMdoData,mYBKData)){
				payChannelViewValue.setFlagShowYeeCard(hasSmsAmount(goodsCode));
				return payChannelViewValue;
			} else {
				if (propsInfo != null
						&& ("".equals(propsInfo.getDest()) && "".equals(propsInfo
								.getCode()))) {
					logger.info("读取支付tag145返回的计费点信息1");
					payChannelViewValue = resolveSmsChannel(
							context, goodsCode, appKey, null);
					payChannelViewValue.setCmMdoData(null);
				} else {
					if (propsInfo != null) {
						String tempChannel = propsInfo.getChannel();
						if (tempChannel != null && !"".equals(tempChannel)
								&& !"other".equals(tempChannel)) {// 根据返回的道具渠道
							// 道具渠道为mdo时，改为查询短信计费点
							if (tempChannel.equals("mdo")) {
								payChannelViewValue = resolveSmsChannel(
										context, goodsCode, appKey, null);
								payChannelViewValue.setCmMdoData(null);
								payChannelViewValue.setFlagShowYeeCard(
										hasSmsAmount(goodsCode));
								return payChannelViewValue;
							}
							// 获得到了计费点信息，判断是否超过了通道的支付限额
							if (isOverDailyLimit(tempChannel, propsInfo.getPrice(), appKey)) {
								// 超过限额，从该通道之后的短信通道中选择
								payChannelViewValue = resolveSmsChannel(context, goodsCode, appKey, tempChannel);
								payChannelViewValue.setCmMdoData(null);
							} else {
								// 未超过限额，直接进入短信计费点界面
								payChannelViewValue
										.setViewType(ViewType.VT_PayMainSMSView);
								payChannelViewValue
										.setPayChannel(tempChannel);
								// The SMS item is built from the record's own code, dest and
								// channel rather than read from the channel amount table.
								SMSAmountsItem smsAmount = new SMSAmountsItem(
										goodsCode, propsInfo.getCode(), propsInfo
												.getDest(), propsInfo
												.getChannel());
								payChannelViewValue.setSmsAmount(smsAmount);
							}
						} else {
							logger
									.info("通过tag141数据库查询短信支付返回渠道为空");
							payChannelViewValue.setPayChannel("");
							payChannelViewValue
									.setViewType(ViewType.VT_PayMainOtherView);
							payChannelViewValue.setCmMdoData(null);
							payChannelViewValue.setFlagShowYeeCard(hasSmsAmount(goodsCode));
						}
					} else {
						// 拿不到计费点信息！
						logger.info("读取支付tag145返回的计费点信息1");
						payChannelViewValue = resolveSmsChannel(
								context, goodsCode, appKey, null);
						payChannelViewValue.setCmMdoData(null);
					}
				}
			}
		}
		// Every path that reaches here recomputes the flag, so any value set inside the branches
		// above is replaced.
		payChannelViewValue.setFlagShowYeeCard(hasSmsAmount(goodsCode));
		return payChannelViewValue;
	}
	
	/**
	 * Acts only when PHONE_MNC is "cm"; any other operator returns false at once. The order comes
	 * from dk_sequence_of_mobile_billing, or defaults to mdo then ybkcm, with the two spare slots
	 * left null so they match neither name. The first entry that passes its checks returns
	 * fillMobileBillingValue's result directly, so a false from it ends the loop without trying
	 * later entries. -1 is the default used when reading each flag.
	 */
	private boolean tryMobileBillingChannel (DKPayChannelViewValue payChannelViewValue,Context context,
			String goodsCode,DKPropsChannelInfo propsInfo,String appKey,DKCMMdoData dkCMMdoData,DKCMYBKData mYBKData){
		if("cm".equals(DKSingleSDKSettings.PHONE_MNC)){
			PreferenceUtil pre = PreferenceUtil.getInstance(context);
			//动态的支付通道优先级表
			String [] paySort = new String[4];
			
			//得到支付方式设置的优先级
			String paySequence= pre.getString("dk_sequence_of_mobile_billing");
			
			if(paySequence!=null&&!"".equals(paySequence)){
				paySort =	paySequence.split(",");
			}else{
				paySort[0] = "mdo";
				paySort[1] = "ybkcm";
			}
			
			// 是否支持MM ,sdk标识支持
			int isMM = pre.getInt(
					"dk_flag_support_mm", -1);
			// 是否支持电信,sdk标识支持
			int isDX = pre.getInt(
					"dk_flag_support_gb_sdk", -1);
			// 是否支持移动MDO,sdk标识支持
			int isYDSDKPay = pre.getInt(
					"dk_flag_support_mdo", -1);
			// 是否支持移动YBK,sdk标识支持
			int isYBKSDKPay = pre.getInt(
					"dk_flag_support_ybk_sdk", -1);
			for(int i = 0;i<paySort.length;i++){
				String paydata= paySort[i];

					if ("mdo".equals(paydata)) {
						// MDO is eligible when its SDK flag is unset and MDO data was supplied, or
						// whenever the props record already names mdo, whatever the flag.
						if((isYDSDKPay == -1&&dkCMMdoData!=null)||(propsInfo != null && "mdo".equals(propsInfo
								.getChannel()))){
							if(!isOverDailyLimit(paydata, goodsCode, appKey)){
							
							return fillMobileBillingValue(payChannelViewValue,paydata,propsInfo,dkCMMdoData,mYBKData);
							}
						}
					}else if("ybkcm".equals(paydata)){
						// YBK counts as enabled when its flag is 1 or unset; any other stored
						// value, such as 0, skips it.
						if(isYBKSDKPay ==1||isYBKSDKPay==-1){//开通YBK支付
							if(mYBKData!=null){
								if(!isOverDailyLimit(paydata, goodsCode, appKey)){
									return fillMobileBillingValue(payChannelViewValue,paydata,propsInfo,dkCMMdoData,mYBKData);
								}
							}
							
						}	
					}
					
				}
		}
		return false;
		
		
		
	}
	
	/**
	 * 按排序查找未超过限额且有该计费点的短信通道；
	 * cmType不为空时，从该通道之后开始查找。
	 * @param cmType 指定的通道，可为null
	 */
	private DKPayChannelViewValue resolveSmsChannel(Context context,
			String goodsCode, String appKey, String cmType) {
		// A fresh value object is built here, so callers replace their own object with the
		// returned one.
		DKPayChannelViewValue payChannelViewValue = new DKPayChannelViewValue();
		List<PayChannelConfig> list = ChannelAmountStore.getInstance(context).getSmsAmounts(goodsCode);
		// No configured amounts for goodsCode means no SMS channel can be offered.
		if (list == null||list.size() == 0) {
			return fillOtherView(payChannelViewValue, goodsCode);
		}
			boolean isSpecialPayType = false;
			int count=list.size();
			for(int i=0;i<count;i++)
			{
					String tempChannel = list.get(i).getChannelName(); // 按排序好的循环一次！

					if(cmType==null){
							if (isOverDailyLimit(tempChannel, goodsCode, appKey)) {
								continue;
							}
							SMSAmountsItem simamtitem= list.get(i).amountMap.get(goodsCode);
							if (simamtitem != null) {
								String payType= list.get(i).getChannelName();
								return fillSmsView(payChannelViewValue, simamtitem,payType);
							} else{
								continue;
							}
					}else{ // 按指定的通道，循环直到一致！
						// The flag is tested before the name match below, so the named channel
						// itself is never chosen. With channels a, b, c and cmType b, only c is
						// tried. If cmType is not in the list, nothing is tried and the other view
						// is returned.
						if (isSpecialPayType){
							// 指定通道已经定位,可以支付
							if (isOverDailyLimit(tempChannel, goodsCode, appKey)) {
								//超过限额，跳过
								continue;
							}
							SMSAmountsItem simamtitem = list.get(i).amountMap.get(goodsCode);
							if(simamtitem!=null){
								String payType= list.get(i).getChannelName();
								return fillSmsView(payChannelViewValue, simamtitem,payType);
							}else{
								continue;
							}
						}
						if (cmType.equals(tempChannel)){
							//找到指定的通道，之后的通道可以支付
							isSpecialPayType = true;
						}
					}
			}
		return fillOtherView(payChannelViewValue, goodsCode);
		
	}
	
	/**
	 * 判断对应计费点是否有计费点信息
	 */
	private boolean hasSmsAmount(String goodsCode){
		// Reads only the yeepay config and takes the activity directly rather than the context
		// field, so it works before resolvePayChannelValue runs. A missing config or no entry for
		// goodsCode gives false.
		PayChannelConfig config = ThirdPaySupportDao.getInstance(
				SdkManager.getInstance().getController().getActivity()).getYeepayInfo();
		if (config != null) {
			SMSAmountsItem simamtitem = config.amountMap.get(goodsCode);
			if(simamtitem!=null){
				return true;
			}
		}
		return false;
	} 
	
	/**
	 * 装配其他支付类型~
	 */
	private DKPayChannelViewValue fillOtherView(
			DKPayChannelViewValue payChannelViewValue, String goodsCode) {
		payChannelViewValue.setPayChannel("");
		payChannelViewValue.setViewType(ViewType.VT_PayMainOtherView);
		payChannelViewValue.setFlagShowYeeCard(hasSmsAmount(goodsCode));
		return payChannelViewValue;
	}

	private DKPayChannelViewValue fillSmsView(
			DKPayChannelViewValue payChannelViewValue,
			SMSAmountsItem simamtitem,String payType) {
		// wo_storecp gets its own view type. Every other channel name opens the generic SMS view,
		// with the name as pay channel.
		if("wo_storecp".equals(payType)){
			payChannelViewValue.setViewType(ViewType.VT_PayCPWoShopView);
			payChannelViewValue.setPayChannel("wo_storecp");
		}else{
			payChannelViewValue.setViewType(ViewType.VT_PayMainSMSView);
			payChannelViewValue.setPayChannel(payType);
		}
		payChannelViewValue.setSmsAmount(simamtitem);
		return payChannelViewValue;
	}
	
	/**
	 * For mdo, null MDO data returns false with nothing set. When the props record has both dest
	 * and code, a new MDO object is built from the record's id, price, code and dest plus the
	 * supplied channel number; otherwise the supplied object is used. ybkcm always succeeds and
	 * stores the YBK data. Any other name returns false.
	 */
	private boolean fillMobileBillingValue(
			DKPayChannelViewValue payChannelViewValue,String channelName,
			DKPropsChannelInfo propsInfo,DKCMMdoData dkCMMdoData,DKCMYBKData mYBKData){
		if("mdo".equals(channelName)){
		
			if(dkCMMdoData==null){
				return false;
			}else{
				if(propsInfo!=null&&!"".equals(propsInfo.getDest()) && !"".equals(propsInfo.getCode()))
				{
					DKCMMdoData tmpdkMMdoData = new DKCMMdoData(propsInfo.getPropsId(),propsInfo.getPrice(),propsInfo.getCode(),propsInfo.getDest(),dkCMMdoData.getChannelNum());
					tmpdkMMdoData.setChannelNum(dkCMMdoData.getChannelNum());
					payChannelViewValue.setCmMdoData(tmpdkMMdoData);
				}else{
					payChannelViewValue.setCmMdoData(dkCMMdoData);
				}
				payChannelViewValue.setFlagShowYeeCard(false);
				payChannelViewValue.setPayChannel(channelName);
				payChannelViewValue.setViewType(ViewType.VT_PayMainSMSView);
			}
		}else if("ybkcm".equals(channelName)){
				payChannelViewValue.setYbkData(mYBKData);
				payChannelViewValue.setFlagShowYeeCard(false);
				payChannelViewValue.setPayChannel(channelName);
				payChannelViewValue.setViewType(ViewType.VT_PayYBKView);
		}else{
				return false;
			}
			return true;
	}
	
	/**
	 * 判断当前通道支付是否超过限额
	 * @return false 没有超过；true 已经超过
	 */
	
	private boolean isOverDailyLimit(String channelName, String price,
			String appKey) {
		// Offline, hfb2, llyd, ztyd and fwyd count as over the limit before any stored cap is
		// read.
		if (!NetworkState.isNetworkAvailable()
				&& (channelName.equals("hfb2")
						|| channelName.equals("llyd")
						|| channelName.equals("ztyd") || channelName
						.equals("fwyd"))) {
			return true;
		}
		PreferenceUtil pre = PreferenceUtil.getInstance(SdkManager.getInstance().getController().getActivity());  
		//获取该渠道的支付最大量
		int maxChannel = -1;
			// The cap is stored under a key built from appKey and the channel name, either as an
			// int or as a numeric string. A ClassCastException retries by parsing the string, and
			// any other failure leaves -1.
			try{
				maxChannel = pre.getInt(
						AppInfoUtil.buildKey(appKey, channelName),
						-1);
			}catch (ClassCastException e) {
				try {
					maxChannel = Integer
							.parseInt(pre
									.getString(AppInfoUtil.buildKey(
											appKey, channelName)));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		logger.info("当前渠道日限："+appKey+" channel:"+channelName+"maxChannel:"+maxChannel);
		// -1 means no cap was stored, so a default is chosen by operator: under cm, ybkcm gets 200
		// and every other channel 50; cu gets 50; any other operator 100.
		if(maxChannel == -1){
			if("cm".equals(DKSingleSDKSettings.PHONE_MNC)){
				if("mdo".equals(channelName)){
					maxChannel = 50;
				}else if("ybkcm".equals(channelName)){
					maxChannel = 200;
				}else{
					maxChannel = 50;
				}
			}else if("cu".equals(DKSingleSDKSettings.PHONE_MNC)){
				maxChannel = 50;
			} else {
				maxChannel = 100;
			}

		}
		String deviceIMEI = AppInfoUtil.getDeviceId();
		String operator = PhoneUtil.getOperatorCode(SdkManager.getInstance().getController().getActivity());
        //查询此渠道已支付的金额
		OrderDao orderdao = OrderDao.getInstance(SdkManager.getInstance().getController().getActivity());
		double tempTotalMoney = orderdao.getPayMoneyByUdid(AppInfoUtil.getCurrentDate(),operator,channelName,ChannelUtil.buildUdid(deviceIMEI));
		// Spend is summed per day, device, operator and channel. With a limit of 50 and 45
		// already paid, a price of 5 passes (50 ≤ 50) and 6 fails. Once the paid total reaches the
		// limit, even a price of 0 fails.
		if((tempTotalMoney<maxChannel)&&(tempTotalMoney+Double.valueOf(price))<=maxChannel
				){
			//未超过支付限额
			return false;
		}else{
			return true;
		}
	}
	
	
	
}
