package com.baidu.platformsdk.facade;

/**
 * Handle of a started facade task.
 */
public interface LoginTask {
}
