/*
 * Gives integration tests helpers that run the packaged jar in a child JVM and can also start a
 * local view server process. startServer must come before init, since init sends the url that
 * startServer sets, and the @After hook kills that server after each test. Each run sends the
 * jar's output to a fresh temp file and returns it as text.
 */
package com.ibm.tririga.webviewsync.domain;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the packaged jar as users do, one process per command, and starts the view server stand-in.
 */
public abstract class JarTestBase {

    /**
     * The jar and the server process both use the same Java installation that runs the tests.
     */
    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected String url;
    private Process server;

    @After
    public void stopServer() {
        if (server != null) {
            server.destroy();
        }
    }

    /** Starts the stand-in on a free port, serving the given folder, with user admin/secret. */
    protected void startServer(File folder) throws Exception {
        int port;
        // Binding port 0 makes the OS pick a free port; the socket is closed so that the server
        // process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Given a .java file, the java launcher runs it as a single source file; the path is
        // relative to the tests' working directory, and the server's stderr goes to the test's own
        // stderr.
        server = new ProcessBuilder(JAVA, "stubs/ViewServer.java", String.valueOf(port), folder.getPath(), "admin",
                "secret").redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the process prints its first line; a null line means the process ended
        // early, and the assert fails.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line != null && line.startsWith("View server stand-in"));
        url = "http://127.0.0.1:" + port;
    }

    /** Starts the jar with the given arguments, its output going to a file. */
    protected Process start(File output, String input, String... args) throws IOException {
        // The jar path comes from the jar system property; if that is unset, the list holds null
        // and ProcessBuilder.start throws.
        List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-jar", System.getProperty("jar")));
        command.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so the returned text holds both streams in one file.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(output).start();
        // The input is written whole and stdin is then closed, so the jar reaches end of input
        // right after it; with empty input, it reaches end of input at once.
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        return process;
    }

    /** Runs the jar to its end and returns what it printed. */
    protected String run(String input, String... args) throws Exception {
        File output = tmp.newFile();
        Process process = start(output, input, args);
        // Fails the test if the jar has not ended within 60 seconds.
        assertTrue("command did not end: " + Arrays.toString(args), process.waitFor(60, TimeUnit.SECONDS));
        return read(output);
    }

    /** Runs a command in the given working folder. */
    protected String run(File dir, String... args) throws Exception {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        // -d and the folder go after the caller's own arguments.
        all.addAll(Arrays.asList("-d", dir.getPath()));
        return run("", all.toArray(new String[0]));
    }

    protected String init(File dir, String password) throws Exception {
        // Feeds three lines to stdin: the server url, user admin and the given password.
        return run(url + "\nadmin\n" + password + "\n", "init", "-d", dir.getPath());
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected static void write(File file, String content) throws IOException {
        // Creates missing parent folders first, so a nested path such as shop/js/app.js can be
        // written directly.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
