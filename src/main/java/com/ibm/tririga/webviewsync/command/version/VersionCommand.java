/*
 * Prints the implementation version from the JAR manifest of this class's package. It defines no
 * options of its own.
 */
package com.ibm.tririga.webviewsync.command.version;

import com.ibm.tririga.webviewsync.command.domain.Command;
import com.ibm.tririga.webviewsync.shell.Console;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class VersionCommand implements Command {

    @Override
    public Options getOptions() {
        // With no options declared, Main's checks for d, debug and h all find nothing when this
        // command runs.
        return new Options();
    }

    @Override
    public void process(CommandLine cmd) {
		Console console = Console.get();
        console.printf(VersionCommand.class.getPackage().getImplementationVersion());
    }

}
