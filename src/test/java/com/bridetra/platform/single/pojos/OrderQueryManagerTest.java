package com.bridetra.platform.single.pojos;

import static org.junit.Assert.assertEquals;

import com.bridetra.platform.single.core.SdkManager;
import com.bridetra.platform.single.net.INetListener;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.order.Order;
import com.bridetra.platform.single.ui.PayCenterRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's order query by id (4): 4000 with the id when the server has it, 4001 otherwise. */
@RunWith(RobolectricTestRunner.class)
public class OrderQueryManagerTest {
    @Rule
    public PayCenterRule rule = new PayCenterRule();

    private String query(String orderId) throws Exception {
        // The rule is also the callback, so the answer is appended to rule.answers. nextCode waits
        // for it before the last entry is read.
        SdkManager.getInstance().sendRequest(rule.game, orderId, 1, rule);
        rule.nextCode();
        return rule.answers.get(rule.answers.size() - 1);
    }

    @Test
    public void aKnownOrderAnswers4000AndAnUnknownOneOrNoNetwork4001() throws Exception {
        Order order = new Order(rule.game);
        order.order_id = "Q1";
        order.channel = "alipay";
        order.price = "6";
        order.item_id = "p1";
        // A one-element array lets the anonymous listener set the flag that the await polls.
        final boolean[] kept = new boolean[1];
        order.uploadOrderInfoToServer(new INetListener() {
            // Only a successful response sets the flag. An error leaves it false, so the wait does
            // not end on it.
            public void onNetResponse(int tag, BaseResponse response, int id) {
                kept[0] = true;
            }

            public void onNetResponseErr(int tag, int id, int code, String msg) {
            }

            public void onDownLoadProgressCurSize(long cur, long total, int id) {
            }

            public void onDownLoadStatus(DownLoadStatus status, int id) {
            }
        });
        PayCenterRule.await(new PayCenterRule.Condition() {
            public boolean met() {
                return kept[0];
            }
        });

        JSONObject found = new JSONObject(query("Q1"));
        assertEquals(4000, found.getInt("function_code"));
        assertEquals("Q1", found.getString("bd_order_id"));
        assertEquals(4001, new JSONObject(query("Q2")).getInt("function_code"));
        rule.backend.stop();
        assertEquals(4001, new JSONObject(query("Q1")).getInt("function_code"));
    }
}
