/*
 * Pay views report user actions through this single callback, passing the view type, the event
 * type, any payload and vHash as given.
 */
package com.bridetra.platform.single.control.pay;

import com.bridetra.platform.single.control.EventType;
import com.bridetra.platform.single.control.ViewType;

/**
 * Takes a command a pay view sends: the view's type, the event, its data and the view's id.
 */
public interface UiCommandListener {
	void onUICommand(ViewType viewType, EventType eventType, Object data, int vHash);
}
