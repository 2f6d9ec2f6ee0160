package com.ibm.tririga.webviewsync.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Used when no terminal is attached: prints to System.out and reads lines from System.in.
 */
public class SystemOutConsole extends Console {

	/**
	 * Shared by every instance, so lines buffered by one read are not lost to the next.
	 */
	private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));

	@Override
	public Console printf(String format, Object... args) {
		System.out.printf(format, args);
		return this;
	}

	@Override
	public String readLine() {
		try {
			return IN.readLine();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null at the end of the input, as java.io.Console does.
	 */
	@Override
	public char[] readPassword() {
		String line = readLine();
		return (line == null) ? null : line.toCharArray();
	}

	@Override
	public void flush() {
		System.out.flush();
	}
}
