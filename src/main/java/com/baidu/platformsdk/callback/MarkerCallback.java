/*
 * Declares an empty interface with no methods to implement.
 */
package com.baidu.platformsdk.callback;

public interface MarkerCallback {
}
