package com.belralix.uscan.control.webclient;

/**
 * The service refused an operation for want of a valid token.
 */
public class UnauthorizedServiceOperationException extends ServiceOperationException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedServiceOperationException(String message) {
		super(message);
	}
}
