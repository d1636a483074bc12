/*
 * Both outcomes carry the order id, letting one listener tell several polled orders apart.
 */
package com.bridetra.platform.single.callback;

/**
 * Told whether a polled order ended paid or not.
 */
public interface OrderQueryCallback {
    void onSuccess(String orderId);

    void onFailure(String orderId);
}
