package com.ibm.tririga.webviewsync.serveroperation.domain;

/**
 * Checked failure of a server operation; subclasses tell the kind of failure.
 */
public class ServerOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerOperationException() {
		super();
	}

	public ServerOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ServerOperationException(String message) {
		super(message);
	}

	public ServerOperationException(Throwable cause) {
		super(cause);
	}
}
