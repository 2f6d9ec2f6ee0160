/*
 * Pushes local view files to the server, either for the view named by -v or for every configured
 * view. The -f option swaps the normal PushService for a ForcePushService. Properties are loaded
 * once and shared by every per-view service, and each view is pushed in turn between a start line
 * and an ok line on the console.
 */
package com.ibm.tririga.webviewsync.command.push;

import com.ibm.tririga.webviewsync.command.server.AbstractServerCommand;
import com.ibm.tririga.webviewsync.properties.PropertiesFileNotFoundExeption;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.properties.WebViewSyncPropertiesManager;
import com.ibm.tririga.webviewsync.service.push.ForcePushService;
import com.ibm.tririga.webviewsync.service.push.PushService;
import com.ibm.tririga.webviewsync.shell.Console;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class PushCommand extends AbstractServerCommand {

    /**
     * This option takes no argument; its presence alone switches every view in the run to the
     * force service.
     */
    protected static final Option FORCE_OPTION = new Option("f", "force", false, //
            "Force the push of the files without checking for conflicts." + //
                    " All view files in TRIRIGA server will be overridden by the local files." + //
                    " Use this option only if the master version for your view files are stored in a external Version Control System.");

    @Override
    public Options getOptions() {
        // Adds -f to the shared -a, -v, working-dir, help and debug options from the superclass.
        return super.getOptions().addOption(FORCE_OPTION);
    }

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
        // Force mode is read once here, so the same mode applies to every view in the loop below.
        boolean forcePush = cmd.hasOption("f");
        // As in pull, -v wins over -a; with neither option the command prints an error and pushes
        // nothing.
        if (cmd.hasOption("v")) {
            viewNames = Arrays.asList(cmd.getOptionValue("v"));
        } else if (cmd.hasOption("a")) {
            viewNames = properties.getViewNames();
        } else {
            console.printf("[!ERROR!] The push command must have either -a,--all or -v,--view options.\n");
            return;
        }

        for (String viewName : viewNames) {
            if (forcePush) {
                forcePush(viewName, properties);
            } else {
                push(viewName, properties);
            }
        }
    }

    private void push(String viewName, WebViewSyncProperties properties) {
        Console console = Console.get();
        console.printf("\nPushing files for view [%s]...\n", viewName);
        new PushService(properties, viewName).service();
        // The ok line is printed only if service returns normally. An exception from the service
        // leaves the loop, so any later views are not pushed.
        console.printf("Pushing files for view [%s] [ok]\n", viewName);
    }

    private void forcePush(String viewName, WebViewSyncProperties properties) {
        Console console = Console.get();
        console.printf("\nForce pushing files for view [%s]...\n", viewName);
        new ForcePushService(properties, viewName).service();
        console.printf("Force pushing files for view [%s] [ok]\n", viewName);
    }

}
