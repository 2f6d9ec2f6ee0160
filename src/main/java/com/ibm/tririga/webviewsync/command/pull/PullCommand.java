/*
 * Pulls view files from the server, either for the one view named by -v or for every view listed
 * in the loaded properties. It runs a new PullService for each view, one view at a time. The
 * properties must load first; if the properties file is missing, the command returns without
 * printing anything.
 */
package com.ibm.tririga.webviewsync.command.pull;

import com.ibm.tririga.webviewsync.command.server.AbstractServerCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.service.pull.PullService;
import com.ibm.tririga.webviewsync.shell.Console;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;

public class PullCommand extends AbstractServerCommand {

    @Override
    public void process(CommandLine cmd) {
        Console console = Console.get();

        WebViewSyncProperties properties = null;
        try {
            properties = WebViewSyncPropertiesManager.instance().get();
        } catch (PropertiesFileNotFoundExeption e) { 
            return;
        }

        Collection<String> viewNames = null;
        // When both options are given, -v wins over -a. When neither is given, an error is printed
        // and nothing is pulled.
        if (cmd.hasOption("v")) {
            viewNames = Arrays.asList(cmd.getOptionValue("v"));
        } else if (cmd.hasOption("a")) {
            viewNames = properties.getViewNames();
        } else {
            console.printf("[!ERROR!] The pull command must have either -a,--all or -v,--view options.\n");
            return;
        }

        for (String viewName : viewNames) {
            new PullService(properties, viewName).service();
        }
    }

}
