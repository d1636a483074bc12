// Stand-in for the cloud-phone operation SDK (com.baidu.operationsdk), which is not to be had here:
// the actions its client sends to the game.
package com.baidu.operationsdk.commonlib;

public enum OperationAction {
    CUSTOM_DATA,
    CLOUD_LOGIN
}
