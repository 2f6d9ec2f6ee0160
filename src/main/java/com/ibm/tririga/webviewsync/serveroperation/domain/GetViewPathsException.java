/*
 * A ServerOperationException subtype that adds no state; each constructor hands its message and
 * cause straight to the matching superclass constructor.
 */
package com.ibm.tririga.webviewsync.serveroperation.domain;

public class GetViewPathsException extends ServerOperationException {
	private static final long serialVersionUID = -1920220879367689819L;

	public GetViewPathsException() {
		super();
	}

	public GetViewPathsException(String message, Throwable cause) {
		super(message, cause);
	}

	public GetViewPathsException(String message) {
		super(message);
	}

	public GetViewPathsException(Throwable cause) {
		super(cause);
	}
}
