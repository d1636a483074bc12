// Stand-in for the cloud-phone operation SDK (com.baidu.operationsdk): the listener for the
// actions that the user's client sends.
package com.baidu.operationsdk;

import com.baidu.operationsdk.commonlib.OperationAction;

import java.util.Map;

public interface BDGameActionListener {
    void processAction(OperationAction action, Map<String, String> params);
}
