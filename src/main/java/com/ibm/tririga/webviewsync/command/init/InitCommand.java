/*
 * Sets up a project interactively. It prompts for the URL, user name and password, and builds
 * properties with an empty view list. It then tests the connection with those properties and
 * writes the properties file only if the test succeeds. Failures are reported on the console
 * rather than thrown, including a failed write.
 */
package com.ibm.tririga.webviewsync.command.init;

import com.ibm.tririga.webviewsync.command.domain.AbstractCommand;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.domain.UnauthorizedException;
import com.ibm.tririga.webviewsync.serveroperation.testconnection.TestConnectionServerOperation;
import com.ibm.tririga.webviewsync.shell.Console;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class InitCommand extends AbstractCommand {

    @Override
    public Options getOptions() {
        return new Options()
                .addOption(WORKING_DIR_OPTION)
                .addOption(HELP_OPTION);
    }

    @Override
    public void process(CommandLine cmd) {
        super.process(cmd);
        Console console = Console.get();

        console.printf("TRIRIGA URL (including context path): ");
        String url = console.readLine();

        console.printf("TRIRIGA User Name: ");
        String userName = console.readLine();

        console.printf("TRIRIGA Password: ");
        String password = new String(console.readPassword());

        WebViewSyncProperties properties = new WebViewSyncProperties();
        properties.setUrl(url);
        properties.setUserName(userName);
        properties.setPassword(password);
        // Starting with an empty list lets later commands, such as addview, add names without
        // first checking for null.
        properties.setViewNames(new ArrayList<>());

        console.printf("Testing connection...\n");
        // The flag starts true and is cleared only if perform returns normally, so either caught
        // exception leaves it set and stops the command before anything is written.
        boolean failed = true;
        try {
            new TestConnectionServerOperation(properties).perform();
            failed = false;
        } catch (UnauthorizedException e){
            console.printf("!!! Invalid Username or Password !!!\n");
        } catch (ServerOperationException e){
            console.printf("!!! Url may be incorrect !!!\n");
        }

        if (failed){
            console.printf("Test Failed!.\n");
            return;
        }

        console.printf("Test successful.\n");

        console.printf("Writing init file...");

        try {
            WebViewSyncPropertiesManager.instance().write(properties);
            // The carriage return moves back to the start of the line, so the status replaces the
            // earlier "Writing init file..." text on the same line.
            console.printf("\rWriting init file [ok]   \n");
        } catch (IOException e){
            console.printf("\rWriting init file [!FAILED!]   \n");
        }
    }
}
