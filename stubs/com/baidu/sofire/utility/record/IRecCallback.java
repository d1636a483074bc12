// Stand-in for the security SDK's recorder API: a recording error, as a negative code.
package com.baidu.sofire.utility.record;

public interface IRecCallback {
    void onError(int errorCode);
}
