/*
 * Pays through the pay center with the Alipay method and checks the code the game receives through
 * the rule. Before paying, PayTask.answerWith sets the reply the Alipay client will give. A paid
 * reply is expected to give 3010, close the pay center and record alipay as the last successful
 * pay method. A failure gives 3011 and a cancel gives 3012, each only after the alert dialog is
 * confirmed.
 */
package com.bridetra.platform.single.control.pay;

import static com.bridetra.platform.single.ui.PayCenterRule.confirmDialog;
import static com.bridetra.platform.single.ui.PayCenterRule.method;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alipay from the pay center: prepay (174), the Alipay client, its signed answer, the result. */
@RunWith(RobolectricTestRunner.class)
public class AlipayPayProcessorTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    private DKContainerActivity payWithAlipay() {
        rule.payInit();
        // props("6") builds a purchase at price 6, which comes back as bd_order_price in the
        // answer.
        DKContainerActivity pay = rule.open(props("6"));
        // The pay method is found by its on-screen label.
        method(pay, "支付宝").performClick();
        return pay;
    }

    @Test
    public void aPaidOrderAnswers3010AndClosesThePayCenter() throws Exception {
        PayTask.answerWith("9000");
        DKContainerActivity pay = payWithAlipay();
        assertEquals(3010, rule.nextCode());
        JSONObject answer = new JSONObject(rule.answers.get(0));
        assertEquals("6", answer.getString("bd_order_price"));
        assertTrue(pay.isFinishing());
        assertEquals("alipay", rule.prefs().getString("share_last_thirdpay_success"));

        // the last order's status, as the game asks for it
        SdkManager.getInstance().queryOrderState(rule.game, rule);
        confirmDialog();
        assertEquals(3010, rule.nextCode());
        assertEquals(answer.getString("bd_order_id"), new JSONObject(rule.answers.get(1)).getString("bd_order_id"));
    }

    @Test
    public void aFailedPayAnswers3011() throws Exception {
        PayTask.answerWith("4000");
        payWithAlipay();
        rule.awaitAlert();
        confirmDialog();
        assertEquals(3011, rule.nextCode());
    }

    @Test
    public void aCancelledPayAnswers3012OnceTheAlertIsClosed() throws Exception {
        payWithAlipay();
        rule.awaitAlert();
        // Nothing reaches the game while the alert is up; 3012 arrives only after the alert is
        // confirmed.
        assertTrue(rule.answers.isEmpty());
        confirmDialog();
        assertEquals(3012, rule.nextCode());
    }
}
