/*
 * Estimates the server's clock from a single sync point. syncServerTime records the server time
 * together with the device's monotonic clock and wall clock at that moment, and each getter adds
 * the local time that has passed since then. Until a sync happens, or after a sync with 0, every
 * method falls back to the device wall clock. All methods lock on the class, so a sync never
 * interleaves with a read.
 */
package com.baidu.platformsdk.protocol;

import android.os.SystemClock;

public class ServerTime {

	private static long serverTimeBase;
	private static long elapsedAtSync;
	private static long wallClockAtSync;

	private ServerTime() {
	}

	public static synchronized void syncServerTime(long serverTimeMillis) {
		serverTimeBase = serverTimeMillis;
		elapsedAtSync = SystemClock.elapsedRealtime();
		wallClockAtSync = System.currentTimeMillis();
	}

	public static synchronized long getServerTime() {
		if (serverTimeBase == 0) {
			return System.currentTimeMillis();
		} else {
			// elapsedRealtime is unaffected by wall-clock changes. Example: synced at server time
			// 1,000,000 with elapsed 5,000, a call at elapsed 7,000 returns 1,002,000.
			return SystemClock.elapsedRealtime() - elapsedAtSync
					+ serverTimeBase;
		}
	}

	public static synchronized long elapsedToServerTime(long elapsedRealTime) {
		if (serverTimeBase == 0) {
			// Converts an elapsedRealtime stamp to wall-clock time by subtracting the stamp's age
			// from the current time.
			return System.currentTimeMillis()
					- (SystemClock.elapsedRealtime() - elapsedRealTime);
		} else {
			return elapsedRealTime - elapsedAtSync + serverTimeBase;
		}
	}

	public static synchronized long wallClockToServerTime(long wallClockTime) {
		if (serverTimeBase == 0) {
			return wallClockTime;
		} else {
			// Unlike getServerTime, this result does shift if the wall clock is changed after the
			// sync, because it measures from wallClockAtSync.
			return wallClockTime - wallClockAtSync + serverTimeBase;
		}
	}
}
