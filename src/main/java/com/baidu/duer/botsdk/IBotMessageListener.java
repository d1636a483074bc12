package com.baidu.duer.botsdk;

import java.util.HashMap;

/**
 * 监听bot发送到设备端的消息
 */
public interface IBotMessageListener {
    /**
     * Codes 1 to 8 for the navigation event type. Scroll is split into four directions.
     */
    int NAV_SCROLL_LEFT = 1; // 左滚动
    int NAV_SCROLL_RIGHT = 2; // 右滚动
    int NAV_SCROLL_UP = 3; // 向上滚动
    int NAV_SCROLL_DOWN = 4; // 向下滚动
    int NAV_NEXT_PAGE = 5; // 下一页
    int NAV_PREVIOUS_PAGE = 6; // 上一页
    int NAV_GO_BACK = 7; // 返回
    int NAV_GO_HOMEPAGE = 8; // 返回主页

    /**
     * Registration failure codes are negative, which keeps them apart from the positive navigation
     * codes above. One of these codes is given to onRegisterFailed.
     */
    int REGISTER_STATUS_VERIFY_FAILED = -1;
    int REGISTER_STATUS_MASTER_DOES_NOT_EXIST = -2;
    int REGISTER_STATUS_CONNECTION_REFUSE = -3;
    int REGISTER_FAILED_LICENSE_INVALID = -4;

    /**
     * 注册失败回调
     *
     * @param bindError 失败原因
     */
    void onRegisterFailed(int bindError);

    /**
     * 与语音端建立连接
     */
    void onConnect();


    /**
     * 客户端注册成功
     */
    void onRegisterSucceed();


    /**
     * 处理意图
     *
     * @param requestId   requestId
     * @param botIdentity botIdentity
     * @param intent      intent
     * @param payload     payload
     */
    void onHandleIntent(String requestId, BotIdentity botIdentity, BotIntent intent, String payload);

    /**
     * 处理用户导航触摸事件 例如`SCROLL` `NEXT_PAGE`等。
     *
     * @param eventType 导航事件类型
     */
    void onHandleScreenNavigatorEvent(int eventType);

    /**
     * 处理用户关闭程序事件
     */
    void onCloseRequested();

    /**
     * 处理用户点击连接事件。
     *
     * @param url 需要点击的连接
     */
    void onClickLink(String url, HashMap<String, String> params);

    /**
     * 客户端下线
     */
    void onDisconnect();
}
