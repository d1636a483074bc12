/*
 * Screen types with int codes grouped by hundreds: 101 to 116 for pay screens, 200 to 202 for
 * recommend-area screens, 300 to 305 for account screens, plus 1000. ContainerController sends
 * getValue as the viewId extra and forwards codes 101 to 199 to PayController.
 */
package com.bridetra.platform.single.control;

/*
 * 所有的界面展示类型
 */
public enum ViewType{
	VT_PayMainBaseView(101),
	VT_PayMainSMSView(104),
	VT_PayMMGBView(103),
	VT_PayCPWoShopView(105),
	VT_PayWoReadView(106),
	VT_PayMainOtherView(107),
	VT_PayMainPrepaidCardView(108),
	VT_PayMainGameCardView(109),
	VT_PayQuickpayView(110),
	VT_PayQuickpayDefaultView(111),
	VT_PayCMMMView(112),
	VT_PayCMGBView(113),
	VT_PayYBKView(114),
	VT_PayVerifyIDView(115),
	VT_VerifyView(116),
	
	
	VT_RecommendMainView(200),
	VT_ApkUpgradeManagerView(201),
	VT_RESEVEDURLView(202),
	
	
	VT_Accountlogin(300),
	VT_AccountPhoneFastReg(301),
	VT_AccountReg(302),
	VT_AccountForgetPwd(304),
	VT_AccountModifyPwd(305),
	VT_Type_MAX(1000);
	
	private final int value;

	ViewType(int v) {
		this.value=v;
	}
	
	public int getValue() {
		return value;
	}
}
