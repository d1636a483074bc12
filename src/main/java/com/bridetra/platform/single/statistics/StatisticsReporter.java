/*
 * Keeps one shared reporter whose synchronized methods track play time with elapsedRealtime and
 * tally events in a map keyed by event, label and value. start resets the running total, attach
 * marks a resume, and detach adds the interval since the last resume. detach then passes that
 * interval and the current tallies to send, which clears the tallies.
 */
package com.bridetra.platform.single.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.util.AppInfoUtil;
import com.bridetra.platform.single.util.Logger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's usage statistics: the play session (started at init, paused and resumed with the
 * game screen) and counted events, written to the log. Each time the game screen goes away, the
 * time played since it was shown and the events counted since the last send go to the app's
 * statistics address (AppInfoUtil.statBaseUrl).
 */
public class StatisticsReporter {
    private static StatisticsReporter instance;
    private final Logger logger = Logger.getLogger("StatisticsReporter");
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private long resumedAt;
    /**
     * Running total for the session, reset only by start and never by send, so the logged figure
     * keeps growing across pauses.
     */
    private long playedMs;

    public static synchronized StatisticsReporter getInstance() {
        if (instance == null) {
            instance = new StatisticsReporter();
        }
        return instance;
    }

    public synchronized void start(Context context) {
        playedMs = 0;
        resumedAt = SystemClock.elapsedRealtime();
        logger.info("session start " + context.getPackageName());
    }

    /** The game screen is shown again. */
    public synchronized void attach(Context context) {
        resumedAt = SystemClock.elapsedRealtime();
        logger.info("resume " + context.getClass().getSimpleName() + ", played " + playedMs + " ms");
    }

    /** The game screen went away. */
    public synchronized void detach(Context context) {
        long played = 0;
        // resumedAt is 0 after a detach, so a second detach without an attach adds nothing and
        // sends 0. For example, a resume at 1000 ms and a detach at 4000 ms give 3000.
        if (resumedAt > 0) {
            played = SystemClock.elapsedRealtime() - resumedAt;
            playedMs += played;
            resumedAt = 0;
        }
        logger.info("pause " + context.getClass().getSimpleName() + ", played " + playedMs + " ms");
        send(played);
    }

    private void send(long played) {
        String body = RequestBuilder.getInstance().buildStatisticsParams(played, new JSONObject(counts));
        // Clearing after the body is built means each send carries only the events counted since
        // the previous send. detach holds the lock throughout, so report cannot add to the map in
        // between.
        counts.clear();
        NetManagerHolder.getRequester().sendRequest(AppInfoUtil.statBaseUrl + "statistics", 700, body, null);
    }

    /** Counts count occurrences of event, with a label and value that qualify it. */
    public synchronized void report(String event, String label, String value, int count) {
        // Joining all three parts with "|" counts the same event separately for each label and
        // value. For example, two reportEvent("x") calls give the key "x||" with a total of 2.
        String key = event + "|" + label + "|" + value;
        Integer n = counts.get(key);
        counts.put(key, (n == null ? 0 : n) + count);
        logger.info("event " + key + " total " + counts.get(key));
    }

    public void reportEvent(String event) {
        report(event, "", "", 1);
    }

    /** An event of the download side, by its code, for one game. */
    public void reportEvent(Context context, String code, String gameId) {
        // The game id fills the label slot and the value stays empty.
        report(code, gameId, "", 1);
    }
}
