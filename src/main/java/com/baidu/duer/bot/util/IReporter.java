/*
 * Receiver for analytics events, with overloads taking one, two, three, four or all six of the
 * fields AnalyticsData carries, in the same order.
 */
package com.baidu.duer.bot.util;

public interface IReporter {

    void onEvent(String eventId);

    void onEvent (String eventId, String eventType);

    void onEvent(String eventId, String eventType, String eventPage);

    void onEvent(String eventId, String eventType, String eventPage, String eventFlag);

    void onEvent(String eventId, String eventType, String eventPage, String eventFlag, String eventValue, String eventDesc);

}
