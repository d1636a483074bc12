/*
 * Unchecked exception for SDK errors, built with or without a message.
 */
package com.bridetra.platform.single.exception;

public class SingleSdkException extends RuntimeException {

	public SingleSdkException() {}

	public SingleSdkException(String message) {
		super(message);
	}

}
