/*
 * Carries one analytics event as six public string fields, filled either directly or through the
 * nested builder, and handed to BotSdk.uploadAnalyticsData, which rejects a null item. The builder
 * creates a single instance up front, so every setter call and the final build act on that same
 * object. toString renders every field and prints null for any field never set.
 */
package com.baidu.duer.bot.util;

import java.io.Serializable;

/**
 * 数据分析项
 *
 */
public class AnalyticsData implements Serializable {

    /**
     * 事件id
     */
    public String eventId;


    /**
     * 事件type，如收藏事件为click
     */
    public String eventType;


    /**
     * 事件发生的场景，如首页、收藏页等页面名称
     */
    public String eventPage;


    /**
     * 事件标志，如收藏标志，收藏an001
     */
    public String eventFlag;


    /**
     * 事件值
     */
    public String eventValue;


    /**
     * 事件描述
     */

    public String eventDesc;




    public static class AnalyticsDataBuilder {

        /**
         * Created once per builder; each setter writes straight into it rather than into a copy.
         */
        AnalyticsData analystic;

        public AnalyticsDataBuilder() {
            analystic = new AnalyticsData();
        }

        /**
         * @param eventId 事件id
         */
        public AnalyticsDataBuilder setEventId(String eventId) {
            // Each setter returns this so calls chain, e.g. new
            // AnalyticsDataBuilder().setEventId(id).setEventType(AnalyticsConstants.CLICK).build().
            analystic.eventId = eventId;
            return this;
        }


        /**
         * @param eventPage 事件发生的场景，如首页、收藏页等页面名称
         */
        public AnalyticsDataBuilder setEventPage(String eventPage) {
            analystic.eventPage = eventPage;
            return this;
        }


        /**
         * @param eventType 事件type，如收藏事件为click
         */
        public AnalyticsDataBuilder setEventType(String eventType) {
            analystic.eventType = eventType;
            return this;
        }


        /**
         * @param eventFlag 事件标志，如收藏标志，收藏an001
         */
        public AnalyticsDataBuilder setEventFlag(String eventFlag) {
            analystic.eventFlag = eventFlag;
            return this;
        }


        /**
         * @param eventValue 事件值
         */
        public AnalyticsDataBuilder setEventValue(String eventValue) {
            analystic.eventValue = eventValue;
            return this;
        }

        /**
         * @param eventDesc 事件描述
         */
        public AnalyticsDataBuilder setEventDesc(String eventDesc) {
            analystic.eventDesc = eventDesc;
            return this;
        }




        /**
         * Returns the builder's own instance, not a copy: calling build twice yields the same
         * object, and setters called afterwards change an item already handed out.
         */
        public AnalyticsData build() {
            return analystic;
        }


    }

    @Override
    public String toString() {
        return  "AnalyticsData{" +
                "eventId='" + eventId + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventPage='" + eventPage + '\'' +
                ", eventFlag='" + eventFlag + '\'' +
                ", eventValue='" + eventValue + '\'' +
                ", eventDesc='" + eventDesc + '\'' +
                '}';
    }
}
