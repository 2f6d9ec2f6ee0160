/*
 * Failure kind with no message or cause; only the implicit constructor.
 */
package com.ibm.tririga.webviewsync.serveroperation.domain;

public class BadResponseException extends ServerOperationException {
	private static final long serialVersionUID = 1L;
}
