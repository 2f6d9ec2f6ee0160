/*
 * Adapts the program's Console type to a java.io.Console by passing each call straight through.
 * printf returns this wrapper rather than the inner console, so chained calls stay on the adapter.
 */
package com.ibm.tririga.webviewsync.shell;

/**
 * Hands on to the terminal's java.io.Console.
 */
public class ConsoleConsole extends Console {

	private java.io.Console console;

	public ConsoleConsole(java.io.Console console) {
		this.console = console;
	}

	@Override
	public Console printf(String format, Object... args) {
		console.printf(format, args);
		return this;
	}

	@Override
	public String readLine() {
		return console.readLine();
	}

	@Override
	public char[] readPassword() {
		return console.readPassword();
	}

	@Override
	public void flush() {
		console.flush();
	}
}
