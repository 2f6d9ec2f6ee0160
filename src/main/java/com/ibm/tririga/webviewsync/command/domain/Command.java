/*
 * Contract for a CLI command: declare the options it accepts, then process the parsed command
 * line.
 */
package com.ibm.tririga.webviewsync.command.domain;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public interface Command {

    public Options getOptions();

    public void process(CommandLine cmd);
}
