/*
 * Entry point for the tool. The first argument picks a command, and the remaining flags are parsed
 * against that command's own options. Main then sets the shared working directory, configures
 * logging, and either prints help or runs the command. A -d value that is missing or is not a
 * directory stops the run before any command executes. Without -d, the current directory is used.
 * Any exception is caught here and reported on the console rather than propagated.
 */
package com.ibm.tririga.webviewsync.domain;

import com.ibm.tririga.webviewsync.command.domain.Command;
import com.ibm.tririga.webviewsync.command.domain.CommandType;
import com.ibm.tririga.webviewsync.shell.Console;

import java.io.File;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Main {

    public static void main(String[] args) throws Exception {
        process(args);
    }

    /**
     * Process the command line arguments and call the associated Command.
     */
    private static void process(String[] args) throws Exception {
        try {
            CommandType commandType = getCommandType(args);
            Command command = commandType.getCommand();
            CommandLineParser parser = new BasicParser();
            // The command name in args[0] is passed to the parser too. Being a non-option, it
            // lands among the parsed leftover arguments, not among the options.
            CommandLine cmd = parser.parse(command.getOptions(), args);
            // Working Dir
            WorkingDirManager workingDirManager = WorkingDirManager.instance();
            File workingDir = null;
            // Only commands whose Options declare d can take this branch. All others fall back to
            // the current directory.
            if (cmd.hasOption("d")) {
                workingDir = new File(cmd.getOptionValue("d"));
                if (!workingDir.exists()) {
	                Console.get().printf("The given working dir does not exist.\n");
	                Console.get().printf("working dir: %s\n",workingDir);
	                return;
                } else if (!workingDir.isDirectory()) {
	                Console.get().printf("The given working dir is not a directory.\n");
	                Console.get().printf("working dir: %s\n",workingDir);
	                return;
                }
            }
            else {
            	workingDir = new File(".");
            }
            // This must run before the command, because WorkingDirManager.get throws until it is
            // set. The properties and versions managers resolve their files through it.
            workingDirManager.set(workingDir);
            configureLogger(cmd.hasOption("debug"));
            if (cmd.hasOption("h")) {
                outputHelp(commandType, command);
            } else {
                command.process(cmd);
            }
        } catch (Exception e) {
            // Falls back to toString, so exceptions without a message still show their class name.
            if (e.getMessage() != null) {
                Console.get().printf("[ERROR]: %s\n", e.getMessage());
            } else {
                Console.get().printf("[ERROR]: %s\n", e.toString());
            }
        }
    }

    /**
     * Return the CommandType indicated in the args given
     */
    private static CommandType getCommandType(String[] args) {
        // No arguments and an unknown first argument both fall back to HELP. Help is printed
        // instead of an error being reported.
        if (args.length == 0) {
            return CommandType.HELP;
        } else {
            String commandName = args[0];
            CommandType commandType = CommandType.getCommandTypeByName(commandName);
            return ( (commandType == null) ? CommandType.HELP : commandType );
        }
    }

    /**
     * Output the help for the given Command
     */
    private static void outputHelp(CommandType commandType, Command command) {
        HelpFormatter helpFormatter = new HelpFormatter();
        // The usage line is the command's name followed by " [option]...", and the footer is left
        // empty.
        String syntax = commandType.getCommandName() + " [option]...";
        helpFormatter.printHelp(syntax, commandType.getDescription(), command.getOptions(), "");
    }

    /**
     * Configure the logger for all classes in com.ibm.tririga.webviewsync
     */
    private static void configureLogger(boolean debug) {
        Logger rootLogger = Logger.getRootLogger();
        // Root level OFF silences loggers that inherit from it. With debug on, only the
        // com.ibm.tririga.webviewsync logger gets DEBUG level and its own stderr appender, so
        // other libraries stay quiet.
        rootLogger.setLevel(Level.OFF);
        if (debug) {
            Logger webViewSyncLogger = Logger.getLogger("com.ibm.tririga.webviewsync");
            webViewSyncLogger.setLevel(Level.DEBUG);
            ConsoleAppender consoleAppender = new ConsoleAppender(new PatternLayout("%n%d %-5p [%c](%t) %m%n"), "System.err");
            webViewSyncLogger.addAppender(consoleAppender);
        }
    }

}
