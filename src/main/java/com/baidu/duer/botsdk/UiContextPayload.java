/*
 * Collects the UI context that BotSdk.updateUiContext sends: a flag for general utterances, a list
 * of hyper utterances that link spoken phrases to a URL, a type and parameters, and a map of
 * custom data. Fields are public and can be replaced from outside, so both add methods recreate
 * the list if it was set to null. The four-argument HyperUtterance constructor, used by the first
 * add method, copies the phrase list but keeps the parameter map by reference.
 */
package com.baidu.duer.botsdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 向设备端传递UIContext的载体
 */
public class UiContextPayload implements Serializable {

    //  开启通用触发回调
    public boolean enableGeneralUtterances = true;

    // Hyper Utterances集合
    public List<HyperUtterance> hyperUtterances = new ArrayList<HyperUtterance>();

    // 自定义数据
    public Map<String, String> customData = new LinkedHashMap<String, String>();

    /**
     * 添加一个自定义hyper utterance信息
     *
     * @param customUrl         通用触发内容的回调URL
     * @param originalUtterance 动态触发言表
     * @param paramType         参数type为字符串类型，表示的含义为固定触发命令词指令对应的类型
     * @param paramValue        参数集合
     */
    public void addHyperUtterance(String customUrl, List<String> originalUtterance, String paramType, HashMap<String, String> paramValue) {
        // A null phrase list becomes empty so the constructor's addAll cannot fail; e.g.
        // addHyperUtterance(url, null, type, null) adds one entry with no phrases and an empty
        // parameter map.
        if (originalUtterance == null) {
            originalUtterance = new ArrayList<String>();
        }
        HyperUtterance hyperUtterance = new HyperUtterance(customUrl, originalUtterance, paramType, paramValue);
        if (hyperUtterances == null) {
            hyperUtterances = new ArrayList<HyperUtterance>();
        }
        hyperUtterances.add(hyperUtterance);
    }

    /**
     * 添加一个自定义hyper utterance信息
     *
     * @param hyperUtterance HyperUtterance
     */
    public void addHyperUtterance(HyperUtterance hyperUtterance) {
        if (hyperUtterances == null) {
            hyperUtterances = new ArrayList<HyperUtterance>();
        }

        // No null check: a null argument is appended as a null entry.
        hyperUtterances.add(hyperUtterance);
    }

    @Override
    public String toString() {
        return "UiContextPayload{"
                + "enableGeneralUtterances=" + enableGeneralUtterances
                + ", hyperUtterances=" + hyperUtterances
                + ", customDataMap=" + customData
                + '}';
    }

    /**
     * 开启通用触发回调
     *
     * @param enableGeneralUtterances 开启通用触发回调
     */
    public void setEnableGeneralUtterances(boolean enableGeneralUtterances) {
        this.enableGeneralUtterances = enableGeneralUtterances;
    }

    /**
     * 自定义hyperUtterance信息
     */
    public static class HyperUtterance implements Serializable {
        // 通用触发内容的回调URL
        public String url;
        // 动态触发言表
        public List<String> utterances;
        // 参数type为字符串类型，表示的含义为固定触发命令词指令对应的类型
        public String type;
        // 参数集合
        public HashMap<String,String> params;

        /**
         * Leaves url, type and params null; only the phrase list starts out empty.
         */
        public HyperUtterance() {
            this.utterances = new ArrayList<String>();
        }

        HyperUtterance(String url, List<String> utterances, String type, HashMap<String, String> params) {
            this.utterances = new ArrayList<String>();
            this.url = url;
            // Copies the phrases, so later changes to the caller's list do not affect this entry.
            this.utterances.addAll(utterances);
            this.type = type;
            // A null map is replaced by an empty LinkedHashMap. A given map is kept as the same
            // object, so later changes by the caller show up here.
            if (params == null) {
                this.params = new LinkedHashMap<String, String>();
            } else {
                this.params = params;
            }
        }

        @Override
        public String toString() {
            return "HyperUtterance{"
                    + "mUtterances=" + utterances
                    + ", mUrl='" + url + '\''
                    + ", mType='" + type + '\''
                    + ", mParams=" + params
                    + '}';
        }
    }
}
