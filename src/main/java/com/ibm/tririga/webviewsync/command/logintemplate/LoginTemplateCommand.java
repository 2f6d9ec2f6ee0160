/*
 * Generates an alternate UX login template for one view. It requires -v, loads the saved
 * properties, and passes them with the view name to the login template service. Unlike addview, it
 * does not check the view on the server or add the view to the properties file. A missing
 * properties file is rethrown unchecked. The -dg option is declared, but process here never reads
 * it.
 */
package com.ibm.tririga.webviewsync.command.logintemplate;

import com.ibm.tririga.webviewsync.command.domain.AbstractCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.service.login.LoginTemplateService;
import com.ibm.tririga.webviewsync.shell.Console;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class LoginTemplateCommand extends AbstractCommand {

    @Override
    public Options getOptions() {
        return new Options()
                .addOption(WORKING_DIR_OPTION)
                .addOption(HELP_OPTION)
                .addOption(DEBUG_OPTION)
                .addOption(new Option("v", "view", true, "The view to create an alternate UX login view template"));
    }

    @Override
    public void process(CommandLine cmd) {
        super.process(cmd);

        Console console = Console.get();

        // view name
        if (!cmd.hasOption("v")) {
            console.printf("[!ERROR!] The login template command must have the option -v,--view.\n");
            return;
        }
        String viewName = cmd.getOptionValue("v");

        WebViewSyncProperties properties = null;
        try {
            properties = WebViewSyncPropertiesManager.instance().get();
        } catch (PropertiesFileNotFoundExeption e) {
            // A missing properties file ends the command with an unchecked exception, not a
            // console message as in addview.
            throw new RuntimeException(e);
        }

        new LoginTemplateService(properties, viewName).service();

    }
}
