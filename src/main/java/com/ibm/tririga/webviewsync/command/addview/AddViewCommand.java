/*
 * Adds a view to the local project. It reads the -v value and loads the saved properties. It asks
 * the server about that view only to confirm it exists, records the name in the properties file if
 * it is new, and then pulls the view's files. The optional -s or -l flag then generates a starter
 * file or a login template. Each failure before the server check passes prints an error line and
 * returns, so the properties file is written only for a view the server confirmed.
 */
package com.ibm.tririga.webviewsync.command.addview;

import com.ibm.tririga.webviewsync.command.domain.AbstractCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.serveroperation.domain.NotFoundException;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.domain.UnauthorizedException;
import com.ibm.tririga.webviewsync.serveroperation.getviewfilesinfo.GetViewFilesInfoServerOperation;
import com.ibm.tririga.webviewsync.service.login.LoginTemplateService;
import com.ibm.tririga.webviewsync.service.pull.PullService;
import com.ibm.tririga.webviewsync.service.starter.StarterService;
import com.ibm.tririga.webviewsync.shell.Console;

import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class AddViewCommand extends AbstractCommand {

    @Override
    public Options getOptions() {
        // Only -v takes a value; -s and -l are plain flags, so whether they are present is all
        // that matters.
        return new Options()
                .addOption(WORKING_DIR_OPTION)
                .addOption(HELP_OPTION)
                .addOption(new Option("v","view",true,"The exposed name of the view to add to this project."))
                .addOption(new Option("s","starter",false,"Use this flag to create a starter view html file when adding this view to the project."))
                .addOption(new Option("l","logintemplate",false,"Use this flag to create an alternate UX login view template when adding this view to the project."));
    }

    @Override
    public void process(CommandLine cmd) {
        super.process(cmd);
        Console console = Console.get();

        // view name
        if (!cmd.hasOption("v")) {
            console.printf("[!ERROR!] The addview command must have the option -v,--view.\n");
            return;
        }
        String viewName = cmd.getOptionValue("v");

        WebViewSyncPropertiesManager wvspManager = WebViewSyncPropertiesManager.instance();
        WebViewSyncProperties properties = null;
        try {
            properties = wvspManager.get();
        } catch (PropertiesFileNotFoundExeption e){
            console.printf("[!ERROR!] Cannot read or find the webViewSync.json file, you may need to run the init command.\n");
            return;
        }

        // The result of perform is discarded; the call is made only for its exceptions, and the
        // catches run from the specific not-authorized and not-found cases down to the general
        // server failure.
        try {
            // verify view exist
            new GetViewFilesInfoServerOperation(properties,viewName).perform();
        } catch (UnauthorizedException e){
            console.printf("[!ERROR!] User not authorized.\n");
            return;
        } catch (NotFoundException e){
            console.printf("[!ERROR!] No view exists with name. [%s].\n",viewName);
            return;
        } catch (ServerOperationException e){
            console.printf("[!ERROR!] There was a problem connecting with the server.\n",viewName);
            return;
        }

        // The contains check keeps the list free of duplicates. Adding a view that is already
        // listed skips the write but still does the pull and the optional generation below.
        if (!properties.getViewNames().contains(viewName)){
            properties.getViewNames().add(viewName);
            // update props
            try {
                wvspManager.write(properties);
            } catch (IOException e){
                // A write failure is rethrown unchecked, which stops the command before any files
                // are pulled.
                throw new RuntimeException(e);
            }
        }

        // do initial pull
        new PullService(properties, viewName).service();


        // create starter if flag is set
        if (cmd.hasOption("s")){
            new StarterService(properties, viewName).service();
        } else if (cmd.hasOption("l")){
            new LoginTemplateService(properties, viewName).service();
        }

    }
}
