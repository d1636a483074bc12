/*
 * Opens the game card page of the pay center for a price, fills in the card number and password,
 * and clicks recharge. A card that pays gives 3010 and leaves no pending order. A refused card
 * shows an alert and gives 3011 once it is confirmed. An empty number or a stopped backend gives
 * only a toast and no answer. A price no card accepts leaves recharge disabled.
 */
package com.bridetra.platform.single.pay.view;

import static com.bridetra.platform.single.ui.PayCenterRule.confirmDialog;
import static com.bridetra.platform.single.ui.PayCenterRule.id;
import static com.bridetra.platform.single.ui.PayCenterRule.method;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.bridetra.platform.single.backend.PayEndpoints;
import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.ui.DKContainerActivity;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Game card: card list (146), order (3), card recharge (5), then the verify thread's order query (4). */
@RunWith(RobolectricTestRunner.class)
public class GamecardPayViewTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    /** The game card page of the pay center, with the server's cards for the price. */
    private DKContainerActivity cardPage() {
        DKContainerActivity pay = cardPage("6");
        assertEquals("junnet", ((Button) pay.findViewById(id(pay, "btnGameCard1"))).getText().toString());
        return pay;
    }

    /** The game card page of the pay center for an item of the given price. */
    private DKContainerActivity cardPage(String price) {
        // payInit must come before open, or the pay center has nothing to start from.
        rule.payInit();
        final DKContainerActivity pay = rule.open(props(price));
        method(pay, "游戏卡").performClick();
        // The recharge button appears only once the card list has arrived.
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return pay.findViewById(id(pay, "btnRecharge")) != null;
            }
        });
        return pay;
    }

    private static void recharge(DKContainerActivity pay, String number, String password) {
        ((EditText) pay.findViewById(id(pay, "etCardNumber"))).setText(number);
        ((EditText) pay.findViewById(id(pay, "etCardPassword"))).setText(password);
        pay.findViewById(id(pay, "btnRecharge")).performClick();
    }

    @Test
    public void aCardThatPaysAnswers3010OnceTheOrderIsVerified() throws Exception {
        // The backend is switched to accept the card before the page opens.
        PayEndpoints.cardsPay = true;
        DKContainerActivity pay = cardPage();
        recharge(pay, "1234567890", "2468");
        assertEquals(3010, rule.nextCode());
        assertTrue(OrderDao.getInstance(pay).getPendingOrders().isEmpty());
    }

    @Test
    public void aRefusedCardAnswers3011() throws Exception {
        DKContainerActivity pay = cardPage();
        recharge(pay, "1234567890", "2468");
        // A refusal shows an alert first. The game is answered only after the alert is confirmed.
        rule.awaitAlert();
        confirmDialog();
        assertEquals(3011, rule.nextCode());
    }

    @Test
    public void anEmptyCardNumberOrALostNetworkSendsNoPay() throws Exception {
        DKContainerActivity pay = cardPage();
        recharge(pay, "", "2468");
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());

        // Stopping the backend mid-test makes the recharge request fail.
        rule.backend.stop();
        recharge(pay, "1234567890", "2468");
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return "网络错误,请稍后再试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Neither case may send the game an answer.
        assertTrue(rule.answers.isEmpty());
    }

    @Test
    public void aPriceNoCardTakesOpensThePageWithRechargeOff() throws Exception {
        DKContainerActivity pay = cardPage("3");
        // A price of 3 still opens the page, but recharge starts disabled.
        assertFalse(pay.findViewById(id(pay, "btnRecharge")).isEnabled());
    }
}
