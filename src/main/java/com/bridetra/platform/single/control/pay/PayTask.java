/*
 * Channel tasks are run through execute; the default execute2 does nothing, so a task overriding
 * neither has no effect.
 */
package com.bridetra.platform.single.control.pay;

/**
 * Base of the pay center's channel tasks: execute hands its parameters to execute2, which a task
 * overrides (or it overrides execute itself).
 */
public abstract class PayTask {

	public void execute(Object... params) {
		execute2(params);
	}

	public void execute2(Object... params) {
	}
}
