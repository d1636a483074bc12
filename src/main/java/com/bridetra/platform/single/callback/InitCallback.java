/*
 * A one-method listener with no failure path; only success is reported.
 */
package com.bridetra.platform.single.callback;

/**
 * Told once when the SDK's own init work is done.
 */
public interface InitCallback {
    void onSuccess();
}
