/*
 * Maps view names and slash-separated paths onto files below the working directory, walks a view's
 * files, and tags files with an identifier. Walks skip hidden or dot-named entries. Each remaining
 * file goes to a ViewFileHandler with the path of its folder. copyForConflict saves a sibling copy
 * of a file for a version.
 */
package com.ibm.tririga.webviewsync.utils;

import com.ibm.tririga.webviewsync.domain.WorkingDirManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class WvsFileUtils {

	/**
	 * Callback used by the walks; path is the folder path built up during the walk.
	 */
	public interface ViewFileHandler {
		void onFile(File file, String path);
	}

	/**
	 * Matches the last dot and everything after it, so the match keeps the dot.
	 */
	private static final Pattern EXTENSION_PATTERN = Pattern.compile("\\.[^\\.]*$");

	public static File getWorkingDir() {
		return WorkingDirManager.instance().get();
	}

	public static File getViewDir(String viewName) {
		return new File(getWorkingDir(), viewName);
	}

	public static File getFileFromPath(String viewName, String path) {
		File file = getViewDir(viewName);
		for (String part : path.split("/")) {
			file = new File(file, part);
		}
		return file;
	}

	/** Hidden files and files whose name starts with a dot are ignored. */
	public static boolean isFileIgnored(File file) {
		if (file.isHidden()) {
			return true;
		}
		if (file.getName().startsWith(".")) {
			return true;
		}
		return false;
	}

	/** Hidden directories and directories whose name starts with a dot are ignored. */
	public static boolean isDirIgnored(File file) {
		if (file.isHidden()) {
			return true;
		}
		if (file.getName().startsWith(".")) {
			return true;
		}
		return false;
	}

	public static void copyForConflict(File file, String version) {
		Matcher m = EXTENSION_PATTERN.matcher(file.getName());
		String extension = "";
		if (m.find()) {
			extension = m.group();
		}
		// For 'index.html' and version '3' this gives 'index.html.conflict.3.html'; a name with no
		// dot, such as 'README', gives 'README.conflict.3'.
		StringBuilder sb = new StringBuilder()
				.append(file.getName())
				.append(".conflict.")
				.append(version)
				.append(extension);
		try {
			FileUtils.copyFile(file, new File(file.getParentFile(), sb.toString()));
		} catch (IOException e) {
			// A failed copy is only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	public static void setFileId(File file, Long metaId) {
		try {
			// Stored as a user-defined attribute encoded in the default charset; any failure, such
			// as a file system without user attributes, is silently ignored.
			Files.setAttribute(file.toPath(), "user:X-Tri-Meta-Id", Charset.defaultCharset().encode(metaId.toString()));
		} catch (Exception e) {
		}
	}

	public static String getFileId(File file) {
		try {
			BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
			Object fileId = attrs.fileKey();
			// When the file system supplies a file key, it is returned and the stored attribute is
			// never read.
			if (fileId != null) {
				return fileId.toString();
			}
			try {
				fileId = Files.getAttribute(file.toPath(), "user:X-Tri-Meta-Id");
			} catch (Exception e) {
				fileId = null;
			}
			if (fileId == null) {
				return "";
			}
			// User-defined attributes are read back as raw bytes, decoded with the same default
			// charset setFileId used.
			return new String((byte[])fileId, Charset.defaultCharset());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void traverseViewFiles(String viewName, ViewFileHandler handler) {
		File dir = getViewDir(viewName);
		visitDir(dir, "/", handler);
	}

	public static void traverseViewFiles(String viewName, String subPath, ViewFileHandler handler) {
		File dir = getViewDir(viewName);
		for (String part : subPath.split("/")) {
			// Blank segments, such as those from leading, trailing or doubled slashes, are
			// skipped.
			if (part == null || part.trim().length() == 0) continue;
			dir = new File(dir, part);
		}
		// The handler receives subPath as given, and deeper folders append their name and a slash
		// to it, so '/css/' becomes '/css/img/' for a child folder img.
		visitDir(dir, subPath, handler);
	}

	private static void visitDir(File dir, String path, ViewFileHandler handler) {
		Collection<File> files = new ArrayList<File>();
		Collection<File> dirs = new ArrayList<File>();
		// Entries are sorted into files and folders first, so every file of this folder is handled
		// before any subfolder is entered.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				if (!isDirIgnored(file)) {
					dirs.add(file);
				}
			} else {
				if (!isFileIgnored(file)) {
					files.add(file);
				}
			}
		}

		for (File file : files) {
			handler.onFile(file, path);
		}

		for (File nextDir : dirs) {
			visitDir(nextDir, path + nextDir.getName() + "/", handler);
		}
	}

}
