/*
 * Callback for dialog state changes. BotSdk.setDialogStateListener stores it in the implementation
 * and ignores a null listener or an uninitialized SDK.
 */
package com.baidu.duer.botsdk;

/**
 * 会话状态回调
 */
public interface IDialogStateListener {
    /**
     * @param state 向应用回调会话信息的枚举
     */
    void onDialogStateChanged(DialogState state);

    enum DialogState {
        /**
         * 空闲
         */
        IDLE,

        /**
         * 聆听中，同"请说话"
         */
        LISTENING,

        /**
         * 思考中
         */
        THINKING,

        /**
         * 说话中
         */
        SPEAKING,

        /**
         * TTS播报开始
         */
        TTS_START,

        /**
         * TTS播报结束
         */
        TTS_FINISH,

        /**
         * TTS播报被打断
         */
        TTS_INTERRUPT
    }
}
