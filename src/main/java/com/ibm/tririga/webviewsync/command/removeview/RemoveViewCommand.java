/*
 * Removes one configured view from the local project. It deletes the view's local directory,
 * clears the view's stored versions and writes them, then drops the name from the properties and
 * writes those back. The steps run in that order, and an IO failure in any step is rethrown
 * unchecked, so a failure partway leaves the earlier steps already done.
 */
package com.ibm.tririga.webviewsync.command.removeview;

import com.ibm.tririga.webviewsync.command.domain.AbstractCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.VersionsManager;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.shell.Console;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;

public class RemoveViewCommand extends AbstractCommand {

	@Override
	public Options getOptions() {
		return new Options().addOption(WORKING_DIR_OPTION)//
				.addOption(HELP_OPTION)//
				.addOption(new Option("v", "view", true, "The exposed name of the view to add to this project."));
	}

	@Override
	public void process(CommandLine cmd) {
		super.process(cmd);

		Console console = Console.get();

		if (!cmd.hasOption("v")) {
			console.printf("[!ERROR!] The removeview command must have the option -v,--view.\n");
			return;
		}

		String viewName = cmd.getOptionValue("v");

		WebViewSyncPropertiesManager wvspManager = WebViewSyncPropertiesManager.instance();
		WebViewSyncProperties properties = null;
		try {
			properties = wvspManager.get();
		} catch (PropertiesFileNotFoundExeption e) {
			console.printf(
					"[!ERROR!] Cannot read or find the webViewSync.json file, you may need to run the init command.\n");
			return;
		}

		// The name must match a configured view exactly; otherwise nothing on disk or in the
		// versions is touched.
		if (!properties.getViewNames().contains(viewName)) {
			console.printf("[!ERROR!] There is no configured view with name [%s].\n", viewName);
			return;
		}

		VersionsManager versionsManager = VersionsManager.instance();
		Versions versions = versionsManager.get();
		File dir = WvsFileUtils.getViewDir(viewName);
		try {
			FileUtils.deleteDirectory(dir);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		versions.clearVersions(viewName);
		try {
			versionsManager.write();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// The name is removed from the collection returned by getViewNames, and the same
		// properties object is then written back.
		properties.getViewNames().remove(viewName);
		try {
			wvspManager.write(properties);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
