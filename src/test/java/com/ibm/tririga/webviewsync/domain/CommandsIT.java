/*
 * Runs the jar once per call through run and checks its output, either whole or by fragments. It
 * covers general help, per-command help, the version, and the working-dir checks that stop a
 * command before it does anything.
 */
package com.ibm.tririga.webviewsync.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The commands that need no server, run from the packaged jar.
 */
public class CommandsIT extends JarTestBase {

    @Test
    public void helpListsEveryCommandAndAnUnknownCommandFallsBackToIt() throws Exception {
        String help = run("", "help");
        assertTrue(help, help.startsWith("usage: [command] [option]...\nCommands:\n pull "));
        assertTrue(help, help.contains(" logintemplate   Generate an alternate UX login view template\n"));
        // A mistyped command such as pul, and no command at all, both print exactly the help text.
        assertEquals(help, run("", "pul"));
        assertEquals(help, run(""));
    }

    @Test
    public void commandHelpListsItsOptionsWithoutRunningIt() throws Exception {
        String help = run("", "push", "--help");
        assertTrue(help, help.startsWith("usage: push [option]...\nPushes local view files to the server.\n"));
        assertTrue(help, help.contains("-f,--force"));
        // Pushing would appear only if the push had run, so its absence shows that --help stops
        // before the command runs.
        assertFalse(help, help.contains("Pushing"));
    }

    @Test
    public void versionPrintsTheBuildVersion() throws Exception {
        // The expected text is the test JVM's project.version property, so the test fails if that
        // property is unset and the jar prints anything.
        assertEquals(System.getProperty("project.version"), run("", "version"));
    }

    @Test
    public void aWorkingDirThatDoesNotExistStopsTheCommand() throws Exception {
        String missing = tmp.getRoot() + "/missing";
        // The error names the path and ends with a newline; a path that exists but is a file gets
        // the second message.
        assertEquals("The given working dir does not exist.\nworking dir: " + missing + "\n",
                run("", "pull", "-a", "-d", missing));
        String file = tmp.newFile().getPath();
        assertEquals("The given working dir is not a directory.\nworking dir: " + file + "\n",
                run("", "pull", "-a", "-d", file));
    }
}
