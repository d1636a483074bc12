package com.baidu.platformsdk.callback;

/**
 * 定义一个无参数且无返回值的Callback.
 *
 */
public interface SimpleCallback {
    
    /**
     * Callback的的入口.
     */
    public void onComplete();
}
