package com.bridetra.platform.single.statistics;

import android.content.Context;
import android.os.SystemClock;

import com.bridetra.platform.single.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's usage statistics: the play session (started at init, paused and resumed with the
 * game screen) and counted events, written to the log.
 */
public class StatisticsReporter {
    private static StatisticsReporter instance;
    private final Logger logger = Logger.getLogger("StatisticsReporter");
    private final Map<String, Integer> counts = new HashMap<String, Integer>();
    private long resumedAt;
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
        if (resumedAt > 0) {
            playedMs += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = 0;
        }
        logger.info("pause " + context.getClass().getSimpleName() + ", played " + playedMs + " ms");
    }

    /** Counts count occurrences of event, with a label and value that qualify it. */
    public synchronized void report(String event, String label, String value, int count) {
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
        report(code, gameId, "", 1);
    }
}
