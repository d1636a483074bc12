/*
 * Serializable pair that bundles a channel view value with an Order. Both start null and are set
 * independently through setters.
 */
package com.bridetra.platform.single.pay.data;

import com.bridetra.platform.single.order.Order;

import java.io.Serializable;

public class DKPayOrderValue implements Serializable {

    private DKPayChannelViewValue dkPayChannelViewValue;

    public DKPayChannelViewValue getDkPayChannelViewValue() {
        return dkPayChannelViewValue;
    }

    public void setDkPayChannelViewValue(
            DKPayChannelViewValue dkPayChannelViewValue) {
        this.dkPayChannelViewValue = dkPayChannelViewValue;
    }

    private Order dkOrder;

    public Order getDkOrder() {
        return dkOrder;
    }

    public void setDkOrder(Order dkOrder) {
        this.dkOrder = dkOrder;
    }

}
