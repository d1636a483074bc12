package com.bridetra.platform.single.control.pay;

/**
 * Carrier billing of the Unicom reader channel (ET_GOWoReaderView): it bills through the
 * channel's SMS billing point like any SMS channel.
 */
public class UnicomWoreadPayTask extends SmsPayment {
}
