/*
 * Checked exception thrown when webViewSync.json in the working directory cannot be read. Each
 * constructor passes its message and cause straight to Exception.
 */
package com.ibm.tririga.webviewsync.properties;

public class PropertiesFileNotFoundExeption extends Exception {

	private static final long serialVersionUID = -2613112488829873442L;

	public PropertiesFileNotFoundExeption() {}

	public PropertiesFileNotFoundExeption(String message) {
		super(message);
	}

	public PropertiesFileNotFoundExeption(Throwable cause) {
		super(cause);
	}

	public PropertiesFileNotFoundExeption(String message, Throwable cause) {
		super(message, cause);
	}

}
