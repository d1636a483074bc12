package com.bridetra.platform.single.control.pay;

/**
 * China Mobile YBK carrier billing (ET_CM_YBK_VIEW): it bills through the channel's SMS billing
 * point like any SMS channel; without one the order is reported unpaid.
 */
public class YbkPayTask extends SmsPayment {
}
