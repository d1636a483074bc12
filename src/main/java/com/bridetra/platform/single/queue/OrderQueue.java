/*
 * Keeps Orders in a growable ring buffer. add writes at writeIndex and poll reads at readIndex,
 * both wrapping modulo the Vector's size, and equal indices mean empty. When the buffer is full,
 * add drains it into a queue twice the size before storing the new order. remove blanks a slot
 * without moving either index, so poll can later return null; compact drains the queue, drops
 * those nulls and rebuilds it at the surviving count. getInstance lazily creates one shared queue
 * of capacity 1.
 */
package com.bridetra.platform.single.queue;

import com.bridetra.platform.single.order.Order;

import java.util.ArrayList;
import java.util.Vector;

// Circular buffer of orders; one slot is kept free to tell a full queue from an empty one.
public class OrderQueue {
	Vector<Order> items;
	int writeIndex;
	int readIndex;

	static OrderQueue instance;

	public OrderQueue() {
		super();
		writeIndex = readIndex = 0;
		allocate(1);
	}

	public OrderQueue(int capacity) {
		super();
		writeIndex = readIndex = 0;
		allocate(capacity);
	}

	public static synchronized OrderQueue getInstance() {
		if (null == instance) {
			instance = new OrderQueue();
			return instance;
		} else {
			return instance;
		}
	}

	private void allocate(int capacity) {
		items = new Vector<Order>(capacity);
		items.setSize(capacity);
	}

	public boolean isEmpty() {
		return (writeIndex == readIndex);
	}

	/**
	 * Returns the slot count, including free and blanked slots, not the number of queued orders.
	 */
	public int size() {
		return items.size();
	}

	public boolean remove(Order order) {
		// Uses equals and clears only the first matching slot.
		int i = items.indexOf(order);
		if (i < 0)
			return false;
		items.set(i, null);
		return true;
	}

	public boolean isFull() {
		// With capacity 1, (0+1)%1 is 0, which equals readIndex, so a new default queue is full at
		// once and its first add grows it to 2.
		return (writeIndex + 1) % items.size() == readIndex;
	}

	public void compact() {
		ArrayList<Order> copy = new ArrayList<Order>();
		while (!isEmpty()) {
			Order item = poll();
			if (null != item) {
				copy.add(item);
			}
		}

		// A queue of n slots holds n-1 orders. Rebuilding 3 orders at capacity 3 therefore grows
		// to 6 when the third one is added.
		OrderQueue q = new OrderQueue(copy.size() == 0 ? 1 : copy.size());
		for (Order o : copy)
			q.add(o);

		items = q.items;
		writeIndex = q.writeIndex;
		readIndex = q.readIndex;
	}

	public Order poll() {
		// Callers must check isEmpty first; this assert only runs when assertions are enabled.
		assert (!isEmpty());

		Order item = items.get(readIndex);
		items.set(readIndex, null);
		readIndex = ++readIndex % items.size();
		return item;
	}

	public void add(Order order) {
		if (!isFull()) {
			items.set(writeIndex, order);
			writeIndex = ++writeIndex % items.size();
			return;
		} else {
			OrderQueue q = new OrderQueue(items.size() * 2);

			while (!isEmpty())
				q.add(poll());

			items = q.items;
			writeIndex = q.writeIndex;
			readIndex = q.readIndex;

			add(order);
		}
	}
}
