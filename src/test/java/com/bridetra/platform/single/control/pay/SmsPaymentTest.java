/*
 * Configures the pay endpoints so that SMS is the pay method and the prop has an SMS billing
 * point, then opens the pay center, confirms, and reads the messages that the SmsManager shadow
 * saw. Each message's delivery report is simulated by broadcasting its saved sent intent with a
 * result code. The game is then expected to get 3010 after both messages are reported sent, and
 * 3011 after a failure report and the alert.
 */
package com.bridetra.platform.single.control.pay;

import static com.bridetra.platform.single.ui.PayCenterRule.confirmDialog;
import static com.bridetra.platform.single.ui.PayCenterRule.id;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * SMS billing: the server's billing point for the prop (141) and SMS as first pay method (144)
 * open the SMS view; confirming sends the billing messages through SmsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPaymentTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    /** The SMS pay view, confirmed; returns the first message sent. */
    private ShadowSmsManager.TextSmsParams confirmSmsPay() throws Exception {
        // The static endpoint data is changed before payInit, so the init and the opened pay
        // center get the SMS pay method and the p1 billing point.
        PayEndpoints.payConfig.put("pay_show", "phone_sms");
        PayEndpoints.smsProps.put(new JSONObject().put("propsid", "p1").put("price", "6").put("channel", "sms_pay")
                .put("code", "PAY").put("dest", "10658888"));
        rule.payInit();
        DKContainerActivity pay = rule.open(props("6"));
        pay.findViewById(id(pay, "dkBtnConfirmPay")).performClick();
        final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The wait polls until the shadow has recorded a sent message.
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return sms.getLastSentTextMessageParams() != null;
            }
        });
        ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
        // Clearing the saved message lets a later read tell a new message apart from this one.
        sms.clearLastSentTextMessageParams();
        return sent;
    }

    /** The radio's report on a message: its sent intent with this result. */
    private void report(PendingIntent sent, int result) {
        // An ordered broadcast with an initial result code gives receivers that code through
        // getResultCode, which is how a sent intent reports success or failure; idle then runs the
        // receivers.
        rule.game.sendOrderedBroadcast(shadowOf(sent).getSavedIntent(), null, null, null, result, null, null);
        PayCenterRule.idle();
    }

    @Test
    public void sentBillingMessagesAnswer3010() throws Exception {
        ShadowSmsManager.TextSmsParams first = confirmSmsPay();
        assertEquals("10658888", first.getDestinationAddress());
        assertTrue(first.getText().startsWith("PAY"));
        report(first.getSentIntent(), Activity.RESULT_OK);
        // After the first report the test expects a second message, and the game is answered only
        // once that one is reported as well.
        ShadowSmsManager.TextSmsParams second = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        report(second.getSentIntent(), Activity.RESULT_OK);
        assertEquals(3010, rule.nextCode());
    }

    @Test
    public void aBlockedMessageAnswers3011() throws Exception {
        ShadowSmsManager.TextSmsParams first = confirmSmsPay();
        // A generic failure on the first message is expected to raise the alert, and the game
        // hears 3011 once the alert is confirmed.
        report(first.getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        rule.awaitAlert();
        confirmDialog();
        assertEquals(3011, rule.nextCode());
    }
}
