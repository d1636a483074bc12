/*
 * Event tags carried by view updates, errors and commands. ViewStackController.handleEvent acts
 * only on ET_BackToLastView and ignores every other value.
 */
package com.bridetra.platform.single.control;

/*
 * 事件
 */
public enum EventType{
	ET_DoUserLoginAction /*用户登录操作*/,
	ET_GOLoginView,
	ET_BackToLastView/*返回到之前的View*/,
	ET_ConfirmSendSMS,
	ET_GOAlipayView,
	ET_GOWoReaderView,
	ET_GOCPWoShopView,
	ET_UploadYeeCardPay,
	ET_UploadEndPay,
	ET_StartYeeCardPay,
	ET_EndYeeCardPay,
	ET_UploadGameCardPay,
	ET_UploadGameCardPayEnd,
	ET_StartGameCardPay,
	ET_EndGameCardPay,
	ET_ControlMainPayView,
	ET_TransverseToOther,
	ET_TransverseToSMS,
	ET_GOCMMMView,
	ET_GOCMGBView,
	ET_GOTencentMMView,
	ET_CM_YBK_VIEW
}
