/*
 * Base class for commands that act on views against the server. It gives them a shared option set:
 * -a for all views, -v with one view name, plus the working-dir, help and debug options.
 */
package com.ibm.tririga.webviewsync.command.server;

import com.ibm.tririga.webviewsync.command.domain.AbstractCommand;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class AbstractServerCommand extends AbstractCommand {

    @Override
    public Options getOptions() {
        return new Options().addOption(new Option("a", "all", false, "Process all views."))//
                .addOption(new Option("v", "view", true, "Process only this view."))//
                .addOption(WORKING_DIR_OPTION)//
                .addOption(HELP_OPTION)//
                .addOption(DEBUG_OPTION);
    }

}
