/*
 * Part of the stand-in for the single SDK's backend (see BackendStandIn): the orders. makeOrder
 * (tag 3) records an order with the status it is given ("1" new, "2" failed, "3" paid) and
 * answers that status; queryOrderById (tag 4) answers a recorded order's id, status and price.
 */
package com.bridetra.platform.single.backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OrderEndpoints implements BackendStandIn.Area {
    static final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();

    @Override
    public void register(BackendStandIn server) {
        server.handle("makeOrder", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String id = request.optString("orderid");
                if (id.length() == 0) {
                    throw new BackendStandIn.Refusal(1001, "orderid missing");
                }
                JSONObject order = orders.get(id);
                if (order == null) {
                    order = new JSONObject().put("orderid", id);
                    orders.put(id, order);
                }
                for (String key : new String[]{"price", "propsid", "paychannel", "userdata", "status"}) {
                    if (request.has(key)) {
                        order.put(key, request.get(key));
                    }
                }
                return new JSONObject().put("orderstatus", Integer.parseInt(order.optString("status", "1")));
            }
        });
        server.handle("queryOrderById", new BackendStandIn.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject order = orders.get(request.optString("orderid"));
                if (order == null) {
                    throw new BackendStandIn.Refusal(1002, "no such order");
                }
                return new JSONObject().put("orderid", order.getString("orderid"))
                        .put("orderstatus", Integer.parseInt(order.optString("status", "1")))
                        .put("orderprice", (int) Math.round(order.optDouble("price", 0)));
            }
        });
    }
}
