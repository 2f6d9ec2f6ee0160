/*
 * Lists the view names the server exposes. It loads the saved properties, asks the server for the
 * names, and prints each name on its own line with two leading spaces. Unlike addview, a missing
 * properties file or a server error is rethrown as an unchecked exception instead of being printed
 * as an error line.
 */
package com.ibm.tririga.webviewsync.command.getviews;

import com.ibm.tririga.webviewsync.command.domain.AbstractCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.getviews.GetViewsServerOperation;
import com.ibm.tririga.webviewsync.shell.Console;

import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GetViewsCommand extends AbstractCommand {

    @Override
    public Options getOptions() {
        return new Options()
                .addOption(WORKING_DIR_OPTION)
                .addOption(HELP_OPTION);
    }

    @Override
    public void process(CommandLine cmd) {
        super.process(cmd);
        WebViewSyncProperties properties = null;
        try {
            properties = WebViewSyncPropertiesManager.instance().get();
        } catch (PropertiesFileNotFoundExeption e){
            throw new RuntimeException(e);
        }

        try {
            Console console = Console.get();


            // Names are printed in the order the server returns them; an empty list prints nothing
            // at all.
            List<String> viewNames = new GetViewsServerOperation(properties).perform();
            for (String viewName : viewNames){
                console.printf("  %s\n",viewName);
            }
        } catch (ServerOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
