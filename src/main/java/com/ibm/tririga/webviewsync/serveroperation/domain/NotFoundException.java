/*
 * Failure kind with only the implicit constructor, so no message.
 */
package com.ibm.tririga.webviewsync.serveroperation.domain;

public class NotFoundException extends ServerOperationException {
	private static final long serialVersionUID = 1L;
}
