/*
 * Shared base for commands. It gives subclasses the common -h, -d and -dg option definitions, an
 * ObjectMapper, and an empty process body, so subclasses that call super.process get no extra
 * behaviour.
 */
package com.ibm.tririga.webviewsync.command.domain;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

public abstract class AbstractCommand implements Command {

    /**
     * These Option objects are static, so every command's Options reuses the same instances.
     */
    protected static final Option HELP_OPTION = new Option("h","help",false,"Print help for this command.");
    protected static final Option WORKING_DIR_OPTION = new Option("d","dir",true,"Use to specify a different working directory than the current.");
    protected static final Option DEBUG_OPTION = new Option("dg","debug",false,"Use to print finer trace to the standard error console.");

    protected ObjectMapper objectMapper = new ObjectMapper();


    @Override
    public void process(CommandLine cmd) {
    }
}
