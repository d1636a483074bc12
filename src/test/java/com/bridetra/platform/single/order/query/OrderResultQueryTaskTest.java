/*
 * Pays through PayCenterRule with PayTask answering "9000". The game gets 3010, and the order
 * stays pending in OrderDao. Logging in with loginWithContext rechecks the pending orders: the
 * game gets 2010 with the same bd_order_id, and the pending list empties.
 */
package com.bridetra.platform.single.order.query;

import static com.bridetra.platform.single.ui.PayCenterRule.method;
import static com.bridetra.platform.single.ui.PayCenterRule.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.bridetra.platform.single.channel.OrderDao;
import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pending-order recheck at login: a kept order the server has paid is told to the game (2010). */
@RunWith(RobolectricTestRunner.class)
public class OrderResultQueryTaskTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    @Test
    public void aPendingOrderTheServerHasPaidAnswers2010() throws Exception {
        // The answer is set before the pay center opens, so the payment-method click uses it.
        PayTask.answerWith("9000");
        rule.payInit();
        method(rule.open(props("6")), "支付宝").performClick();
        assertEquals(3010, rule.nextCode());
        // The order id from the first answer is kept to match it against the answer given at
        // login.
        String orderId = new JSONObject(rule.answers.get(0)).getString("bd_order_id");
        assertEquals(1, OrderDao.getInstance(rule.game).getPendingOrders().size());

        // The rule itself is passed as the login listener.
        SdkManager.getInstance().loginWithContext(rule.game, rule);
        assertEquals(2010, rule.nextCode());
        assertEquals(orderId, new JSONObject(rule.answers.get(1)).getString("bd_order_id"));
        assertTrue(OrderDao.getInstance(rule.game).getPendingOrders().isEmpty());
    }
}
