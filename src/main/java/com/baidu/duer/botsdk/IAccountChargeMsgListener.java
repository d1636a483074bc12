package com.baidu.duer.botsdk;

import com.baidu.duer.bot.directive.payload.AmountInfo;

/**
 * Listen the device of user's charge and accounts info.
 */
public interface IAccountChargeMsgListener {
    /**
     * 购买状态更新回调
     *
     * @param status   购买状态
     * @param orderId  交易订单
     * @param botId    botId
     * @param price    价格
     * @param currency 货币类型及单位
     * @param message  错误信息
     */
    void onBuyStatusUpdated(String status, String orderId, String botId, String price, String currency, String message);

    /**
     * 充值状态更新回调
     *
     * @param sellerOrderId     机器人后台生成的订单id
     * @param authorizedAmount  授权金额
     * @param capturedAmount    充值金额
     * @param capturedTimestamp 充值成功时间戳
     * @param status            充值状态
     * @param errorCode         错误码
     * @param errorMessage      错误信息
     */
    void onChargeStatusUpdated(String sellerOrderId, AmountInfo authorizedAmount, AmountInfo capturedAmount,
                               long capturedTimestamp, String status, String errorCode, String errorMessage);

    /**
     * 关联账号成功回调
     *
     * @param botAccountId the account id of bot
     * @param botAccessToken the access token
     */
    void onLinkAccountSucceed(String botAccountId, String botAccessToken);
}
