/*
 * Contract for saving an order locally and updating its stored state.
 */
package com.bridetra.platform.single.order;

public interface OrderPersistence {
	public abstract boolean addOrderInfoToDB();

	public abstract boolean updateOrderInfo();
}
