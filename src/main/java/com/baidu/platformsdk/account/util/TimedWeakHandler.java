/*
 * Runs a repeating timer on Handler messages for a weakly held target. start posts one tick after
 * the interval; each handled tick calls onTick with its counter, increments the counter and
 * reposts a copy, so the chain continues until stop removes pending ticks or the target is
 * garbage-collected. setCount only seeds the first tick, so it must be called before start; the
 * interval is read on every post, so setInterval also affects ticks already running.
 */
package com.baidu.platformsdk.account.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class TimedWeakHandler<T> extends Handler {

	/**
	 * Held weakly so that pending ticks do not keep the target alive; once it is collected, no
	 * further callbacks run.
	 */
	protected WeakReference<T> ref;

	private boolean running;

	private static final int MSG_TICK = 0;

	private long interval = 1000;

	/**
	 * Seeds the first tick only; later ticks carry their own value in arg1, and this field is
	 * never advanced.
	 */
	private int count = 0;

	public TimedWeakHandler(T t) {
		ref = new WeakReference<T>(t);
	}
	
	public void start() {
		T t = ref.get();
		// With the target gone, start posts nothing, calls no hook and leaves running false.
		if (t == null) {
			return;
		}

		running = true;
		Message message = this.obtainMessage();
		message.what = MSG_TICK;
		// The first tick arrives one interval after start and carries count as its value.
		message.arg1 = count;
		this.sendMessageDelayed(message, interval);
		// onStart runs after the first tick is queued, but before that tick can be delivered.
		onStart(t);
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void handleMessage(Message msg) {

		T t = ref.get();
		if (t == null) {
			// Returning without a repost ends the tick chain for good.
			return;
		}

		// Checked because a tick may already be dispatched when stop runs.
		if (!running) {
			return;
		}

		onTick(t, msg.arg1);
		// With count 5 and an interval of 1000 ms, onTick receives 5, 6 and 7 at about 1 s, 2 s
		// and 3 s after start.
		msg.arg1++;

		Message message = this.obtainMessage();
		// Copies what and the incremented arg1 into a fresh message, because the Looper recycles
		// msg once handleMessage returns.
		message.copyFrom(msg);
		this.sendMessageDelayed(message, interval);
	}

	protected abstract void onStart(T ref);

	protected abstract void onTick(T ref, int tick);

	protected abstract void onStop(T ref);

	public void stop() {
		running = false;
		// Removes every queued tick, since all of them share MSG_TICK.
		this.removeMessages(MSG_TICK);
		T t = ref.get();
		if (t == null) {
			// running is already cleared and ticks removed, so only the onStop hook is skipped
			// when the target has been collected.
			return;
		}

		onStop(t);
	}
	
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public boolean isRunning() {
		return running;
	}

}
