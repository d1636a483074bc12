package com.bridetra.platform.single.net;

/**
 * 网路访问接口
 * 能发送请求 下载文件 取消单个请求或者全部请求
 */
public interface NetRequester {
    /**
     * 发送请求
     */
    int sendRequest(String sndRequestUrl, int requestTag,
                    String sndRequestBody, INetListener bindingNetLisener);

    /**
     * 下载文件
     */
    int downloadFile(String downurl, String tofile,
                     INetListener bindingNetListener);

    /**
     * 发送Post请求
     */
    int sendPostRequest(String sndPostRequestUrl, int requestTag, String sndPostRequestBody,
                        INetListener bindingNetListener);

    /**
     * 取消某个request
     */
    void cancelRequest(int requestId);

    /**
     * 取消全部的request
     */
    void cancelAll();

}
