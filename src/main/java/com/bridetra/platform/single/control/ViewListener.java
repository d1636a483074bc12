/*
 * Callbacks for showing a view by type, updating one by hash, and reporting errors.
 */
package com.bridetra.platform.single.control;

public interface ViewListener {
	void initView(ViewType viewType, Object data);

	void updateView(EventType eventType, Object data, int vHash);

	void onError(EventType eventType, int errorCode, int innerCode);
}
