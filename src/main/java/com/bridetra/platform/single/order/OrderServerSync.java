/*
 * Contract for sending an order to the server and querying its current state.
 */
package com.bridetra.platform.single.order;

import com.bridetra.platform.single.net.INetListener;

public interface OrderServerSync {
	public abstract void uploadOrderInfoToServer(INetListener oscb);
	public abstract void getOrderInfoFromServer();
}
