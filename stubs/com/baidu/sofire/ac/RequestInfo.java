// Stand-in for the security SDK's face server request (com.baidu.sofire.ac.RequestInfo): the JSON
// that describes the recording and the sealed video to send with it.
package com.baidu.sofire.ac;

public class RequestInfo {
    public final String json;
    public final byte[] content;

    public RequestInfo(String json, byte[] content) {
        this.json = json;
        this.content = content;
    }
}
