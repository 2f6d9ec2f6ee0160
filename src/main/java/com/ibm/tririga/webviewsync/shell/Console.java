/*
 * Abstracts console input and output, choosing between the system console and standard output at
 * runtime, and prints two-step status lines. startStatus stores the timestamp, type and message.
 * endStatus then reprints that line in place with a status appended.
 */
package com.ibm.tririga.webviewsync.shell;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

public abstract class Console {

	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * A new object is returned on each call, so startStatus and endStatus must be called on the
	 * same instance.
	 */
	public static Console get() {
		if (System.console() == null) {
			return new SystemOutConsole();
		}
		return new ConsoleConsole(System.console());
	}

	public abstract Console printf(String format, Object... args);

	public abstract String readLine();

	public abstract char[] readPassword();

	public abstract void flush();

	private Collection<Object> statusParams;

	public void startStatus(String type, String message) {
		String timeStamp = "[" + FORMAT.format(new Date()) + "]";
		type = "[" + type + "]";
		this.statusParams = new ArrayList<Object>(Arrays.asList(timeStamp, type, message));
		printf("  %s %-10s %-50s", statusParams.toArray());
	}

	public void endStatus(String status) {
		this.statusParams.add(status);
		// The carriage return moves back to the line start, so the line from startStatus is
		// overwritten with the same fields plus the bracketed status.
		printf("\r  %s %-10s %-50s [%s]\n", statusParams.toArray());
	}

}
