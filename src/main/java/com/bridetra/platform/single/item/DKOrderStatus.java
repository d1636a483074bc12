/*
 * Each constant keeps its number, read back through getCode; there is no lookup from a number back
 * to a constant.
 */
package com.bridetra.platform.single.item;

/**
 * Where an order stands, as told to the game: 1 paid, 2 failed, 3 still being dealt with.
 */
public enum DKOrderStatus {
    DK_ORDER_STATUS_SUCCESS(1), DK_ORDER_STATUS_FAIL(2), DK_ORDER_STATUS_DEALING(3);

    private final int code;

    DKOrderStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
