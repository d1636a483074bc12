/*
 * Implements the IReporter analytics callbacks by turning each call into an AnalyticsData record
 * and handing it to BotSdk for upload. Every onEvent overload sets on the builder only the fields
 * it receives and leaves the rest unset. Each then goes through uploadAnalyticsData, so logging
 * and upload happen in one place.
 */
package com.baidu.duer.botsdk.util;

import android.util.Log;

import com.baidu.duer.bot.util.AnalyticsData;
import com.baidu.duer.bot.util.IReporter;
import com.baidu.duer.botsdk.BotSdk;

public class ClientAnalyticsAdapter implements IReporter {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static ClientAnalyticsAdapter instance = new ClientAnalyticsAdapter();

    public static ClientAnalyticsAdapter getInstance() {
        return instance;
    }

    @Override
    public void onEvent(String eventId) {
        AnalyticsData analyticsData = new AnalyticsData.AnalyticsDataBuilder()
                .setEventId(eventId).build();
        uploadAnalyticsData(analyticsData);
    }

    @Override
    public void onEvent(String eventId, String eventType) {
        AnalyticsData analyticsData = new AnalyticsData.AnalyticsDataBuilder()
                .setEventId(eventId).setEventType(eventType).build();
        uploadAnalyticsData(analyticsData);
    }

    @Override
    public void onEvent(String eventId, String eventType, String eventPage) {
        AnalyticsData analyticsData = new AnalyticsData.AnalyticsDataBuilder()
                .setEventId(eventId).setEventType(eventType).setEventPage(eventPage).build();
        uploadAnalyticsData(analyticsData);
    }

    @Override
    public void onEvent(String eventId, String eventType, String eventPage, String eventValue) {
        AnalyticsData analyticsData = new AnalyticsData.AnalyticsDataBuilder()
                .setEventId(eventId).setEventType(eventType).setEventPage(eventPage).setEventValue(
                        eventValue).build();
        uploadAnalyticsData(analyticsData);
    }

    /**
     * Unlike the four-argument overload, the fourth argument here is eventFlag and eventValue
     * moves to fifth, so callers widening a call must shift their arguments.
     */
    @Override
    public void onEvent(String eventId, String eventType, String eventPage, String eventFlag,
            String eventValue, String eventDesc) {
        AnalyticsData analyticsData = new AnalyticsData.AnalyticsDataBuilder()
                .setEventId(eventId).setEventType(eventType).setEventPage(eventPage).setEventFlag(
                        eventFlag).setEventValue(eventValue).setEventDesc(eventDesc).build();
        uploadAnalyticsData(analyticsData);
    }

    private void uploadAnalyticsData(AnalyticsData analyticsData) {
        // The record's toString is logged before upload, so each event appears in the log.
        Log.i("analyticsadapter", "analytics adapter upload analytics data:" + analyticsData);
        BotSdk.getInstance().uploadAnalyticsData(analyticsData);
    }
}
