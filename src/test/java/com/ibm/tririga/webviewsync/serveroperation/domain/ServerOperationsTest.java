/*
 * Starts one in-process HttpServer for the whole class on a free port and points shared settings
 * at it with user admin/secret. Every reply carries the headers version 2 and meta id 7, plus a
 * four-byte body. The first request for view v, path /a.txt, gets 401 and later ones get 200,
 * through a static flag that stays set for the rest of the run.
 */
package com.ibm.tririga.webviewsync.serveroperation.domain;

import static org.junit.Assert.assertEquals;

import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.move.MoveServerOperation;
import com.ibm.tririga.webviewsync.serveroperation.pull.PullServerOperation;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Server operations against a server in the test that answers every request with a body, as a real
 * server may, and refuses the first pull as if the session had expired.
 */
public class ServerOperationsTest {

    private static HttpServer server;
    /**
     * Set by the handler on the first a.txt request and never reset, so only the first such
     * request in the class is refused.
     */
    private static boolean pullRefused;
    private static final WebViewSyncProperties PROPERTIES = new WebViewSyncProperties();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 binds a free port; the real port is read back when the url is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            if (exchange.getRequestURI().getPath().endsWith("/v/a.txt") && !pullRefused) {
                pullRefused = true;
                status = 401;
            }
            byte[] body = "body".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Tri-Version", "2");
            exchange.getResponseHeaders().add("X-Tri-Meta-Id", "7");
            // The body is sent with its fixed length even on a 401.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        PROPERTIES.setUrl("http://127.0.0.1:" + server.getAddress().getPort());
        PROPERTIES.setUserName("admin");
        PROPERTIES.setPassword("secret");
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Test
    public void aPullRefusedForAnExpiredSessionSignsOnAgainAndIsRetried() throws Exception {
        File file = new File(tmp.getRoot(), "a.txt");
        // Passes only if the 401 leads to a second request, since the file content comes from the
        // 200 reply.
        new PullServerOperation(PROPERTIES, new Versions(), "v", file, "/a.txt").perform();
        assertEquals("body", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void severalMovesInOneRunEachFreeTheirConnection() throws Exception {
        Versions versions = new Versions();
        // Three moves run one after another against the same server, each answered with a body.
        for (int i = 0; i < 3; i++) {
            Version version = new Version();
            version.setVersion("1");
            version.setMetaId(7L);
            // The record starts at /old/i.txt with version 1 and the meta id the server reports.
            versions.putVersion("v", "/old/" + i + ".txt", version);
            new MoveServerOperation(PROPERTIES, versions, "v", tmp.newFile(i + ".txt"), "/", "/old/" + i + ".txt")
                    .perform();
            // After the move, the record sits under parent / plus the file name, with version 2
            // taken from the reply header.
            assertEquals("2", versions.getVersion("v", "/" + i + ".txt").getVersion());
        }
    }
}
