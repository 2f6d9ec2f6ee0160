/*
 * Prints general usage and one line per command type, in declaration order. Each line has a
 * leading space, the name padded to 15 characters, and the description; for example "listviews"
 * gets six padding spaces. This class implements Command directly, so it declares no options.
 */
package com.ibm.tririga.webviewsync.command.help;

import com.ibm.tririga.webviewsync.command.domain.Command;
import com.ibm.tririga.webviewsync.command.domain.CommandType;
import com.ibm.tririga.webviewsync.shell.Console;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class HelpCommand implements Command {

    @Override
    public Options getOptions() {
        return new Options();
    }

    @Override
    public void process(CommandLine cmd) {
        Console console = Console.get();

        console.printf("usage: [command] [option]...\n");
        console.printf("Commands:\n");
        for (CommandType type : CommandType.values()){
            console.printf(" %-15s %s\n",type.getCommandName(),type.getDescription());
        }
        console.printf("\nGet help for command:\n");
        console.printf(" [command] --help\n");
    }
}
