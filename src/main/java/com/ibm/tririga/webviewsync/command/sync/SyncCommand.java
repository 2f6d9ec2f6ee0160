/*
 * Watches the local directories of the selected views and sends their changes to the server as
 * they happen. process registers every view directory and its subdirectories with one
 * WatchService, and records in dirInfos which view and relative path each key stands for. It then
 * blocks forever in watch. For each key taken, each event becomes a list of SyncCmd objects chosen
 * by the kind of change and whether the target is a directory. Those commands run in order, and
 * the versions are written back after every event.
 */
package com.ibm.tririga.webviewsync.command.sync;

import com.ibm.tririga.webviewsync.command.server.AbstractServerCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.VersionsManager;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.push.PushServerOperation;
import com.ibm.tririga.webviewsync.service.push.PushService;
import com.ibm.tririga.webviewsync.shell.Console;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;
import com.sun.nio.file.SensitivityWatchEventModifier;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.log4j.Logger;

public class SyncCommand extends AbstractServerCommand {

	private enum CommandType {
		PUSH, PUSH_VIEW, DELETE, MOVE, REGISTER
	}

	private static final Logger LOG = Logger.getLogger(SyncCommand.class);

	/**
	 * A deferred action built from one watch event. It holds the file concerned, its view, and the
	 * file's parent path inside the view, which always ends in a slash.
	 */
	private static abstract class SyncCmd {
		protected File file;
		protected String viewName;
		protected String path;

		public SyncCmd(File file, String viewName, String path) {
			this.file = file;
			this.viewName = viewName;
			this.path = path;
		}

		public abstract CommandType getType();

		public abstract void perform();
	}

	/**
	 * Adds the properties and the Versions shared by all commands of one event, which are written
	 * back after those commands run.
	 */
	private static abstract class ServerSyncCmd extends SyncCmd {
		protected WebViewSyncProperties properties;
		protected Versions versions;

		public ServerSyncCmd(WebViewSyncProperties properties, Versions versions, String viewName, File file,
				String path) {
			super(file, viewName, path);
			this.properties = properties;
			this.versions = versions;
		}
	}

	private static class PushSyncCmd extends ServerSyncCmd {
		public PushSyncCmd(WebViewSyncProperties properties, Versions versions, String viewName, File file,
				String path) {
			super(properties, versions, viewName, file, path);
		}

		@Override
		public CommandType getType() {
			return CommandType.PUSH;
		}

		/**
		 * Sends only this one file. The checked ServerOperationException is wrapped, so it escapes
		 * perform and propagates out of process.
		 */
		@Override
		public void perform() {
            try {
                new PushServerOperation(properties, versions, viewName, file, path).perform();
            } catch (ServerOperationException e) {
                throw new RuntimeException(e);
            }
		}
	}

	public static class PushViewSyncCmd extends ServerSyncCmd {
		public PushViewSyncCmd(WebViewSyncProperties properties, Versions versions, String viewName, File file,
				String path) {
			super(properties, versions, viewName, file, path);
		}

		@Override
		public CommandType getType() {
			return CommandType.PUSH_VIEW;
		}

		/**
		 * Pushes the whole view rather than just this file; used for created files and directories
		 * and for deletions.
		 */
		@Override
		public void perform() {
			new PushService(properties, viewName).service();
		}
	}

	private static class RegisterSyncCmd extends SyncCmd {
		private SyncCommand syncCommand;

		public RegisterSyncCmd(File file, String viewName, String path, SyncCommand syncCommand) {
			super(file, viewName, path);
			this.syncCommand = syncCommand;
		}

		@Override
		public CommandType getType() {
			return CommandType.REGISTER;
		}

		/**
		 * Registers the new directory and its subdirectories with the watcher, so they are watched
		 * from then on.
		 */
		@Override
		public void perform() {
			syncCommand.registerDir(file, viewName, path);
		}
	}

	/**
	 * What a watch key stands for: the watched directory, its view and its path within the view.
	 * It is used to turn an event's bare file name back into a file.
	 */
	private static class DirInfo {
		private File file;
		private String viewName;
		private String path;

		public DirInfo(File file, String viewName, String path) {
			this.file = file;
			this.viewName = viewName;
			this.path = path;
		}

		public File getFile() {
			return file;
		}

		public String getViewName() {
			return viewName;
		}

		public String getPath() {
			return path;
		}
	}

	private WatchService watcher;
	/**
	 * Filled by registerDir and read in processEvent to find the directory behind each key.
	 */
	private Map<WatchKey, DirInfo> dirInfos = new HashMap<WatchKey, DirInfo>();

	@Override
	public void process(CommandLine cmd) {
		super.process(cmd);

		Console console = Console.get();

		WebViewSyncProperties properties = null;
		try {
			properties = WebViewSyncPropertiesManager.instance().get();
		} catch (PropertiesFileNotFoundExeption e) {
			return;
		}

		Collection<String> viewNames = null;
		if (cmd.hasOption("v")) {
			viewNames = Arrays.asList(cmd.getOptionValue("v"));
		} else if (cmd.hasOption("a")) {
			viewNames = properties.getViewNames();
		} else {
			console.printf("[!ERROR!] The sync command must have either -a,--all or -v,--view options.\n");
			return;
		}

		try {
			watcher = FileSystems.getDefault().newWatchService();
			for (String viewName : viewNames) {
				File dir = WvsFileUtils.getViewDir(viewName);
				// Each view's root is registered with path "/", and the recursion adds the view's
				// subdirectories.
				registerDir(dir, viewName, "/");
			}

			watch();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers dir for create, modify and delete events, then recurses into each subdirectory
	 * with the path extended by its name and a slash. For example, a subdirectory css under "/"
	 * gets "/css/". The HIGH modifier asks the JDK watch service for its highest change-detection
	 * sensitivity.
	 */
	private void registerDir(File dir, String viewName, String path) {
		DirInfo info = new DirInfo(dir, viewName, path);
		try {
			WatchKey key = dir.toPath().register(watcher,
					new WatchEvent.Kind[] { StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
							StandardWatchEventKinds.ENTRY_DELETE },
					SensitivityWatchEventModifier.HIGH);
			dirInfos.put(key, info);

			// Only directories are followed here; files inside them are covered by their parent
			// directory's key.
			File[] children = dir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
			for (File child : children) {
				registerDir(child, viewName, path + child.getName() + "/");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loops forever; only an interruption while waiting, or an exception from a command, ends it.
	 */
	private void watch() {
		Console console = Console.get();
		console.printf("Waiting for changes to sync...\n");
		try {
			while (true) {
				doWatch();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private void doWatch() throws InterruptedException {
		WatchKey key = watcher.take();
		WebViewSyncProperties properties = null;
		try {
			properties = WebViewSyncPropertiesManager.instance().get();
		} catch (PropertiesFileNotFoundExeption e) {
			throw new RuntimeException(e);
		}

		VersionsManager versionsManager = VersionsManager.instance();
		for (WatchEvent<?> event : key.pollEvents()) {
			List<SyncCmd> commands = new ArrayList<SyncCmd>();
			// The versions are fetched for each event, shared by that event's commands, and
			// written once they have all run.
			Versions versions = versionsManager.get();

			@SuppressWarnings("unchecked")
			WatchEvent<Path> castedEvent = (WatchEvent<Path>) event;
			processEvent(key, castedEvent, commands, properties, versions);

			for (SyncCmd command : commands) {
				command.perform();
			}
			try {
				versionsManager.write();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Resetting lets the key queue new events; without it, this directory would stop being
		// reported.
		key.reset();
	}

	private void processEvent(WatchKey key, WatchEvent<Path> event, Collection<SyncCmd> commands,
			WebViewSyncProperties properties, Versions versions) {
		DirInfo info = dirInfos.get(key);

		WatchEvent.Kind<Path> kind = event.kind();
		// An overflow event has no file, so there is nothing to resolve.
		if (kind.equals(StandardWatchEventKinds.OVERFLOW)) {
			return;
		}
		// The context is a name relative to the watched directory, so it is joined to the
		// directory stored in dirInfos.
		Path path = event.context();
		String fileName = path.getFileName().toString();
		File file = new File(info.getFile(), fileName);

		// The branch is chosen by the event kind and by whether the path is a directory now. A
		// deleted entry no longer exists, so isDirectory is false for it, and every delete,
		// including a deleted directory, goes to the file case.
		if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY) && !file.isDirectory()) {
			commands.addAll(getCommandsForFileModify(file, info, properties, versions));
		} else if (kind.equals(StandardWatchEventKinds.ENTRY_MODIFY) && file.isDirectory()) {
			// nothing
		} else if (kind.equals(StandardWatchEventKinds.ENTRY_CREATE) && !file.isDirectory()) {
			commands.addAll(getCommandsForFileCreate(file, info, properties, versions));
		} else if (kind.equals(StandardWatchEventKinds.ENTRY_CREATE) && file.isDirectory()) {
			commands.addAll(getCommandsForDirCreate(file, info, properties, versions));
		} else if (kind.equals(StandardWatchEventKinds.ENTRY_DELETE) && !file.isDirectory()) {
			commands.addAll(getCommandsForFileDelete(file, info, properties, versions));
		} else if (kind.equals(StandardWatchEventKinds.ENTRY_DELETE) && file.isDirectory()) {
			// nothing
		}
	}

	/**
	 * Returns one single-file push only for a file that exists, is not ignored, is tracked in the
	 * versions, has a modification time different from the stored one, and is not empty. Any other
	 * case returns no command; for example, a stored time of 1000 and a file time of 1000 is
	 * discarded as a repeated event.
	 */
	private List<SyncCmd> getCommandsForFileModify(File file, DirInfo info, WebViewSyncProperties properties,
			Versions versions) {
		List<SyncCmd> commands = new ArrayList<SyncCmd>();
		if (!file.exists()) {
			return commands;
		}
		if (WvsFileUtils.isFileIgnored(file)) {
			return commands;
		}
		Version version = versions.getVersion(info.getViewName(), info.getPath() + file.getName());
		if (version == null) {
			// untracked file
			return commands;
		}
		if (version.getLastModified() == file.lastModified()) {
			// the event is ignored if the last modified time didn't change
			if (LOG.isDebugEnabled()) {
				LOG.debug("ENTRY_MODIFY event for file: " + file.getName()
						+ " was discarded. The time that the file was last modified didn't change since last event. File length: "
						+ file.length());
			}
			return commands;
		}
		if (file.length() == 0) {
			// 0 length file is discarded
			if (LOG.isDebugEnabled()) {
				LOG.debug("ENTRY_MODIFY event for file: " + file.getName() + " was discarded. The file is empty.");
			}
			return commands;
		}
		commands.add(new PushSyncCmd(properties, versions, info.getViewName(), file, info.getPath()));
		return commands;
	}

	/**
	 * Any new file that is not ignored queues a whole-view push rather than a single-file push.
	 */
	private List<SyncCmd> getCommandsForFileCreate(File file, DirInfo info, WebViewSyncProperties properties,
			Versions versions) {
		List<SyncCmd> commands = new ArrayList<SyncCmd>();
		if (WvsFileUtils.isFileIgnored(file)) {
			return commands;
		}
		commands.add(new PushViewSyncCmd(properties, versions, info.getViewName(), file, info.getPath()));
		return commands;
	}

	/**
	 * A new directory queues a view push and then a registration with the path extended by its
	 * name; for example, "/" plus "img" gives "/img/". The push runs first because the list is
	 * performed in order.
	 */
	private List<SyncCmd> getCommandsForDirCreate(File file, DirInfo info, WebViewSyncProperties properties,
			Versions versions) {
		List<SyncCmd> commands = new ArrayList<SyncCmd>();
		if (WvsFileUtils.isDirIgnored(file)) {
			return commands;
		}
		commands.add(new PushViewSyncCmd(properties, versions, info.getViewName(), file, info.getPath()));
		commands.add(new RegisterSyncCmd(file, info.getViewName(), info.getPath() + file.getName() + "/", this));
		return commands;
	}

	/**
	 * Deletes are not checked against the ignore rules; every delete queues a whole-view push.
	 */
	private List<SyncCmd> getCommandsForFileDelete(File file, DirInfo info, WebViewSyncProperties properties,
			Versions versions) {
		List<SyncCmd> commands = new ArrayList<SyncCmd>();
		commands.add(new PushViewSyncCmd(properties, versions, info.getViewName(), file, info.getPath()));
		return commands;
	}

}
