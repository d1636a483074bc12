/*
 * Drives the prepaid card pay flow on PayCenterRule's pay screen. payByPrepaidCard inits pay,
 * opens the screen for a price of 10, picks the 充值卡 method, fills the card number and password,
 * and presses recharge. The two tests then read the result code the rule collected. The first sets
 * PayEndpoints.cardsPay before the flow; the second leaves it as the rule sets it and confirms the
 * alert that follows.
 */
package com.bridetra.platform.single.pay.view;

import static com.bridetra.platform.single.ui.PayCenterRule.confirmDialog;
import static com.bridetra.platform.single.ui.PayCenterRule.id;
import static com.bridetra.platform.single.ui.PayCenterRule.method;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Prepaid phone card ("yeepay"): offered for the amounts of the 147 list, then order (3), recharge (5), verify (4). */
@RunWith(RobolectricTestRunner.class)
public class PrepaidCardViewTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    /**
     * Order matters here: payInit runs before open, and the method click comes before the fields
     * are filled. The btnCardRechargeYidong visibility assert fails plainly if the click did not
     * show the card panel.
     */
    private DKContainerActivity payByPrepaidCard() {
        rule.payInit();
        DKContainerActivity pay = rule.open(props("10"));
        method(pay, "充值卡").performClick();
        assertEquals(View.VISIBLE, pay.findViewById(id(pay, "btnCardRechargeYidong")).getVisibility());
        ((EditText) pay.findViewById(id(pay, "etCardNumber"))).setText("12345678901234567");
        ((EditText) pay.findViewById(id(pay, "etCardPassword"))).setText("123456789012345678");
        pay.findViewById(id(pay, "btnRecharge")).performClick();
        return pay;
    }

    @Test
    public void aPaidCardAnswers3010WithTheOrder() throws Exception {
        PayEndpoints.cardsPay = true;
        payByPrepaidCard();
        assertEquals(3010, rule.nextCode());
        assertEquals("5", new JSONObject(rule.answers.get(0)).getString("bd_order_paychannel"));
    }

    @Test
    public void aRefusedCardAnswers3011AndAPriceWithoutCardsIsNotOffered() throws Exception {
        payByPrepaidCard();
        // The 3011 answer is read only after the alert has been awaited and its dialog confirmed.
        rule.awaitAlert();
        confirmDialog();
        assertEquals(3011, rule.nextCode());

        // The second opening uses a price of 6, where 充值卡 must be absent while 支付宝 is still
        // listed.
        DKContainerActivity other = rule.open(props("6"));
        assertNull(method(other, "充值卡"));
        assertTrue(method(other, "支付宝") != null);
    }
}
