/*
 * Process-wide holder for the working directory, set by Main before a command runs. get throws
 * IllegalStateException until set is called.
 */
package com.ibm.tririga.webviewsync.domain;

import java.io.File;

public class WorkingDirManager {

	private static WorkingDirManager INSTANCE = new WorkingDirManager();

	public static WorkingDirManager instance() {
		return INSTANCE;
	}

	private File workingDir;

	private WorkingDirManager() {
	}

	public File get() {
		if (workingDir == null) {
			throw new IllegalStateException("The working directory has not been initialized");
		}
		return workingDir;
	}

	public void set(File workingDir) {
		this.workingDir = workingDir;
	}
}
