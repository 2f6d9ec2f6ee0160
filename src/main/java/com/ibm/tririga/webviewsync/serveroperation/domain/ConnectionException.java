/*
 * Failure kind created either empty or wrapping the Throwable that caused it.
 */
package com.ibm.tririga.webviewsync.serveroperation.domain;

public class ConnectionException extends ServerOperationException {
	private static final long serialVersionUID = 1L;

	public ConnectionException() {
		super();
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
