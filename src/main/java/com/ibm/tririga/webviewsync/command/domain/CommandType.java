/*
 * Maps each command name the user types to one command instance and its help description. Each
 * constant builds its command once, when the enum initializes, and that instance is reused on
 * every lookup. A static block then indexes the constants by name. HelpCommand walks values() in
 * declaration order to print its listing, so the order of the constants here is the order users
 * see.
 */
package com.ibm.tririga.webviewsync.command.domain;

import com.ibm.tririga.webviewsync.command.addview.AddViewCommand;
import com.ibm.tririga.webviewsync.command.getviews.GetViewsCommand;
import com.ibm.tririga.webviewsync.command.help.HelpCommand;
import com.ibm.tririga.webviewsync.command.init.InitCommand;
import com.ibm.tririga.webviewsync.command.logintemplate.LoginTemplateCommand;
import com.ibm.tririga.webviewsync.command.pull.PullCommand;
import com.ibm.tririga.webviewsync.command.push.PushCommand;
import com.ibm.tririga.webviewsync.command.removeview.RemoveViewCommand;
import com.ibm.tririga.webviewsync.command.starter.StarterCommand;
import com.ibm.tririga.webviewsync.command.sync.SyncCommand;
import com.ibm.tririga.webviewsync.command.version.VersionCommand;

import java.util.HashMap;
import java.util.Map;

public enum CommandType {

    PULL("pull", new PullCommand(),"Pulls view files from the server."),
    INIT("init", new InitCommand(),"Initializes a environment."),
    LIST_VIEWS("listviews", new GetViewsCommand(),"Lists all the exposed view names in the system."),
    STARTER("starter", new StarterCommand(),"Creates a starter html view file."),
    ADD_VIEW("addview",new AddViewCommand(),"Adds a view to the project configuration and performs an initial pull."),
    REMOVE_VIEW("removeview", new RemoveViewCommand(),"Removes a view from the local file system."),
    PUSH("push",new PushCommand(),"Pushes local view files to the server."),
    SYNC("sync", new SyncCommand(),"Actively synchronizes local changes with the server."),
    LOGIN_TEMPLATE("logintemplate", new LoginTemplateCommand(),"Generate an alternate UX login view template"),
    HELP("help", new HelpCommand(),"Prints help information."),
    VERSION("version",new VersionCommand(),"Prints WebViewSync version.");

    /**
     * The map is declared before the static block, so it already exists when the block fills it.
     * Enum constants are created before both of them, so values() is complete by then.
     */
    private static final Map<String, CommandType> COMMAND_TYPES_BY_NAME = new HashMap<>();

    /**
     * Lookup is exact and case-sensitive: "addview" finds ADD_VIEW, while "AddView" or any unknown
     * name returns null.
     */
    public static CommandType getCommandTypeByName(String commandName){
        return COMMAND_TYPES_BY_NAME.get(commandName);
    }

    static {
        // Each constant is keyed by its command name. A repeated name would silently replace the
        // earlier entry; the eleven names listed are all distinct.
        for (CommandType commandType : values()){
            COMMAND_TYPES_BY_NAME.put(commandType.getCommandName(),commandType);
        }
    }
    private String commandName;
    private Command command;
    private String description;

    private CommandType(String commandName, Command command,String description) {
        this.commandName = commandName;
        this.command = command;
        this.description = description;
    }

    public String getCommandName() {
        return commandName;
    }

    public Command getCommand() {return command;}

    public String getDescription() {
        return description;
    }
}
