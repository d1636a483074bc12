/*
 * Checks the JSON strings that RequestBuilder makes for answers to the game. build puts its code
 * in function_code. buildRechargeResult puts its status in function_status_code and adds
 * bd_order_id only when order info is given. buildResult carries both the code and the order id.
 */
package com.bridetra.platform.single.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bridetra.platform.single.item.DKOrderInfoData;
import com.bridetra.platform.single.item.DKOrderPayChannelData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    @Test
    public void answersToTheGameCarryTheCodes() throws Exception {
        RequestBuilder builder = RequestBuilder.getInstance();
        assertEquals(5001, new JSONObject(builder.build(5001, "", "", "")).getInt("function_code"));

        DKOrderInfoData info = new DKOrderInfoData();
        info.setDkOrderId("o1");
        // The pay channel is set as well, though only the order id is asserted.
        info.setDkOrderPayChannel(DKOrderPayChannelData.DK_ORDER_CHANNEL_ALIPAY);
        JSONObject paid = new JSONObject(builder.buildRechargeResult(3010, info));
        assertEquals(3010, paid.getInt("function_status_code"));
        assertEquals("o1", paid.getString("bd_order_id"));

        // A null order info is accepted and simply leaves bd_order_id out of the answer.
        JSONObject refused = new JSONObject(builder.buildRechargeResult(3015, null));
        assertEquals(3015, refused.getInt("function_status_code"));
        assertFalse(refused.has("bd_order_id"));

        JSONObject query = new JSONObject(builder.buildResult(4000, "o1"));
        assertEquals(4000, query.getInt("function_code"));
        assertEquals("o1", query.getString("bd_order_id"));
    }
}
