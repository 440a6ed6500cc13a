/*
 * A checked exception for a failed web service operation, with a message and an optional cause.
 */
package com.belralix.uscan.control.webclient;

public class ServiceOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceOperationException(String message) {
		super(message);
	}

	public ServiceOperationException(String message, Throwable cause) {
		super(message, cause);
	}
}
