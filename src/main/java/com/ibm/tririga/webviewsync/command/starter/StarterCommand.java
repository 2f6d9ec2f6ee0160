/*
 * Creates a starter html file for the single view named by -v by handing the loaded properties and
 * the view name to a StarterService. Without -v it prints an error and stops. A missing properties
 * file is rethrown as an unchecked exception rather than ending the command quietly.
 */
package com.ibm.tririga.webviewsync.command.starter;

import com.ibm.tririga.webviewsync.command.domain.AbstractCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.service.starter.StarterService;
import com.ibm.tririga.webviewsync.shell.Console;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class StarterCommand extends AbstractCommand {

	@Override
	public Options getOptions() {
		return new Options().addOption(WORKING_DIR_OPTION)//
				.addOption(HELP_OPTION)//
				.addOption(new Option("v", "view", true, "The view to create a starter html file for."));
	}

	@Override
	public void process(CommandLine cmd) {
		super.process(cmd);

		Console console = Console.get();

		// The option is checked before the properties are loaded, so a missing -v is reported even
		// when no properties file exists.
		if (!cmd.hasOption("v")) {
			console.printf("[!ERROR!] The starter command must have the option -v,--view.\n");
			return;
		}

		String viewName = cmd.getOptionValue("v");

		WebViewSyncProperties properties = null;
		try {
			properties = WebViewSyncPropertiesManager.instance().get();
		} catch (PropertiesFileNotFoundExeption e) {
			throw new RuntimeException(e);
		}

		new StarterService(properties, viewName).service();
	}

}
