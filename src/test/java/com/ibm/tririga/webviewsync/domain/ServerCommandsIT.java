/*
 * Every test starts from the same setup. There is a server folder with the views shop (index.html
 * and js/app.js) and an empty blank, a server process serving it with admin/secret, and a work
 * folder already initialised. Tests then run jar commands against work and check files on both
 * sides. Several tests make a second working folder to act as another user whose records fall
 * behind.
 */
package com.ibm.tririga.webviewsync.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * Each server command through the packaged jar against the view server stand-in.
 */
public class ServerCommandsIT extends JarTestBase {

    /**
     * Root folder the server process serves; files written here appear to the jar as server-side
     * changes.
     */
    private File server;
    private File work;

    @Before
    public void setUp() throws Exception {
        server = tmp.newFolder("server");
        write(new File(server, "shop/index.html"), "one");
        write(new File(server, "shop/js/app.js"), "app");
        // blank holds no files, so it is a view the server lists but that contains nothing.
        new File(server, "blank").mkdir();
        startServer(server);
        work = tmp.newFolder("work");
        init(work, "secret");
    }

    @Test
    public void initWritesTheSettingsOnlyWhenTheServerAcceptsTheUser() throws Exception {
        // A successful init writes the settings with the url it was given.
        assertTrue(read(new File(work, "webViewSync.json")).contains("\"url\" : \"" + url + "\""));
        File other = tmp.newFolder();
        String output = init(other, "wrong");
        // With a wrong password, init prints the failure and writes no settings file.
        assertTrue(output, output.contains("!!! Invalid Username or Password !!!\nTest Failed!."));
        assertFalse(new File(other, "webViewSync.json").exists());
    }

    @Test
    public void listviewsPrintsTheServerViews() throws Exception {
        String output = run(work, "listviews");
        // The server lists views sorted by name, so blank comes before shop.
        assertTrue(output, output.contains("\n  blank\n  shop\n"));
    }

    @Test
    public void addviewPullsAnExistingViewAndRefusesAnUnknownOne() throws Exception {
        // -s keeps the pulled files in work and also puts shop/shop.html, naming the view, on the
        // server; -l on blank puts blank-ui.html there.
        run(work, "addview", "-v", "shop", "-s");
        assertEquals("app", read(new File(work, "shop/js/app.js")));
        assertTrue(read(new File(server, "shop/shop.html")).contains("shop"));
        run(work, "addview", "-v", "blank", "-l");
        assertTrue(new File(server, "blank/blank-ui.html").exists());

        String output = run(work, "addview", "-v", "nope");
        assertTrue(output, output.contains("[!ERROR!] No view exists with name. [nope]."));
        // The failed addview leaves the view list as it was, in the order the views were added.
        assertTrue(read(new File(work, "webViewSync.json")).contains("\"viewNames\" : [ \"shop\", \"blank\" ]"));
    }

    /** Adds shop to the working folder and to a second one, as another user would; returns the second. */
    private File addShopInTwoWorkingFolders() throws Exception {
        // Both folders end up holding shop at the same versions, so a push from one leaves the
        // other's records behind.
        run(work, "addview", "-v", "shop");
        File other = tmp.newFolder();
        init(other, "secret");
        run(other, "addview", "-v", "shop");
        return other;
    }

    @Test
    public void pullTakesNewFilesAndCopiesAsideALocalEditOrALocalFileInTheWayOfAMove() throws Exception {
        // other pushes an edit to index.html, which raises its server version from 1 to 2, and
        // moves js/app.js to lib/app.js; work meanwhile edits index.html and creates its own
        // lib/app.js.
        File other = addShopInTwoWorkingFolders();
        write(new File(server, "shop/new.css"), "new");
        write(new File(other, "shop/index.html"), "server edit");
        new File(other, "shop/lib").mkdir();
        assertTrue(new File(other, "shop/js/app.js").renameTo(new File(other, "shop/lib/app.js")));
        run(other, "push", "-v", "shop");
        write(new File(work, "shop/index.html"), "local edit");
        write(new File(work, "shop/lib/app.js"), "mine");

        String output = run(work, "pull", "-v", "shop");
        assertTrue(output, output.contains("/new.css                                           [new]"));
        assertTrue(output, output.contains("/index.html                                        [!CONFLICT!]"));
        assertEquals("new", read(new File(work, "shop/new.css")));
        assertEquals("server edit", read(new File(work, "shop/index.html")));
        // Pull takes the server copy and keeps work's edit as index.html.conflict.1.html, where 1
        // is the version work last had.
        assertEquals("local edit", read(new File(work, "shop/index.html.conflict.1.html")));
        assertEquals("app", read(new File(work, "shop/lib/app.js")));
        // work had no record for its own lib/app.js, so that file is kept aside with version 0.0.0
        // before the moved server file takes its place.
        assertEquals("mine", read(new File(work, "shop/lib/app.js.conflict.0.0.0.js")));
        assertFalse(new File(work, "shop/js/app.js").exists());
    }

    @Test
    public void pullDeletesAFileTheServerDroppedAndForgetsItsRecord() throws Exception {
        run(work, "addview", "-v", "shop");
        // Deleting the file straight from the server folder drops it from the view listing while
        // work still holds a record for it.
        assertTrue(new File(server, "shop/js/app.js").delete());

        run(work, "pull", "-v", "shop");
        assertFalse(new File(work, "shop/js/app.js").exists());
        // The path is also gone from the versions file, so the push that follows has nothing
        // recorded to look for.
        assertFalse(read(new File(work, "webViewSync.versions.json")).contains("/js/app.js"));
        String output = run(work, "push", "-v", "shop");
        assertFalse(output, output.contains("!FILE NOT FOUND!"));
    }

    @Test
    public void pushSendsChangedNewMovedAndDeletedFilesAndRefusesAStaleVersion() throws Exception {
        File other = addShopInTwoWorkingFolders();
        write(new File(work, "shop/index.html"), "changed");
        write(new File(work, "shop/new.txt"), "new");
        new File(work, "shop/lib").mkdir();
        // One push sends an edit, a new file and a move together; the moved file keeps its content
        // on the server.
        assertTrue(new File(work, "shop/js/app.js").renameTo(new File(work, "shop/lib/app.js")));

        run(work, "push", "-v", "shop");
        assertEquals("changed", read(new File(server, "shop/index.html")));
        assertEquals("new", read(new File(server, "shop/new.txt")));
        assertEquals("app", read(new File(server, "shop/lib/app.js")));
        assertFalse(new File(server, "shop/js/app.js").exists());

        // A local delete followed by a push removes the file on the server.
        new File(work, "shop/new.txt").delete();
        run(work, "push", "-v", "shop");
        assertFalse(new File(server, "shop/new.txt").exists());

        // other still holds index.html at version 1 while the server is at 2 after work's push, so
        // the server refuses the write and the jar reports a conflict.
        write(new File(other, "shop/index.html"), "stale");
        String output = run(other, "push", "-v", "shop");
        assertTrue(output, output.contains("/index.html                                        [!CONFLICT!]"));
        assertEquals("changed", read(new File(server, "shop/index.html")));
    }

    @Test
    public void forcePushMakesTheServerViewEqualTheLocalOne() throws Exception {
        run(work, "addview", "-v", "shop");
        write(new File(server, "shop/server-only.txt"), "server");
        write(new File(work, "shop/index.html"), "local");

        // -f makes the server match work: the local edit is sent and the file that exists only on
        // the server is deleted.
        String output = run(work, "push", "-v", "shop", "-f");
        assertTrue(output, output.contains("Force pushing files for view [shop] [ok]"));
        assertEquals("local", read(new File(server, "shop/index.html")));
        assertFalse(new File(server, "shop/server-only.txt").exists());
    }

    @Test
    public void pushAllGoesOnPastAViewWithNothingRecorded() throws Exception {
        // blank is added first and has no files, so push -a meets it before shop; the test checks
        // that blank reports ok and that shop is still pushed.
        run(work, "addview", "-v", "blank");
        run(work, "addview", "-v", "shop");
        write(new File(work, "shop/index.html"), "changed");

        String output = run(work, "push", "-a");
        assertTrue(output, output.contains("Pushing files for view [blank] [ok]"));
        assertEquals("changed", read(new File(server, "shop/index.html")));
    }

    @Test
    public void removeviewDropsTheLocalFolderAndSettings() throws Exception {
        run(work, "addview", "-v", "shop");
        run(work, "removeview", "-v", "shop");
        assertFalse(new File(work, "shop").exists());
        assertFalse(read(new File(work, "webViewSync.json")).contains("shop"));
        // removeview only touches the local side; the server file stays.
        assertFalse(read(new File(work, "webViewSync.versions.json")).contains("shop"));
        assertTrue(new File(server, "shop/index.html").exists());
    }

    @Test
    public void syncPushesAFileSavedWhileItRuns() throws Exception {
        run(work, "addview", "-v", "shop");
        File output = tmp.newFile();
        // sync keeps running, so it is launched with start rather than run and killed in finally.
        Process sync = start(output, "", "sync", "-v", "shop", "-d", work.getPath());
        try {
            // Polls every 100 ms, for about 10 seconds at most, for the ready message, so the edit
            // is not made before watching begins.
            for (int i = 0; i < 100 && !read(output).contains("Waiting for changes to sync..."); i++) {
                Thread.sleep(100);
            }
            write(new File(work, "shop/index.html"), "saved");
            for (int i = 0; i < 100 && !read(new File(server, "shop/index.html")).equals("saved"); i++) {
                Thread.sleep(100);
            }
            // The sync output is the failure message, so a timeout shows what sync printed.
            assertEquals(read(output), "saved", read(new File(server, "shop/index.html")));
        } finally {
            sync.destroy();
            // Waits up to 10 seconds for the killed process so it does not outlive the test.
            sync.waitFor(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void starterWritesAndPushesTheViewFileOnce() throws Exception {
        run(work, "addview", "-v", "blank");
        run(work, "starter", "-v", "blank");
        // starter writes blank.html titled with the view name and pushes it, so the work and
        // server copies match.
        assertTrue(read(new File(work, "blank/blank.html")).contains("<title>blank</title>"));
        assertEquals(read(new File(work, "blank/blank.html")), read(new File(server, "blank/blank.html")));

        String output = run(work, "starter", "-v", "blank");
        // A second starter for the same view is refused because the file already exists.
        assertTrue(output, output.contains("[!ERROR!] You cannot create a starter html file for this view as it already exists"));
    }

    @Test
    public void logintemplateWritesAndPushesTheLoginFiles() throws Exception {
        run(work, "addview", "-v", "blank");
        run(work, "logintemplate", "-v", "blank");
        String view = read(new File(server, "blank/blank.html"));
        // The server's blank.html refers to blank-ui.html and contains no @VIEW text.
        assertTrue(view, view.contains("blank-ui.html") && !view.contains("@VIEW"));
        assertTrue(read(new File(server, "blank/blank-ui.html")).contains("images/login_logo.png"));
        assertTrue(new File(server, "blank/images/login_background.png").exists());
        // The login images reach the server; csi_logo.png is checked only in work.
        assertTrue(new File(work, "blank/images/csi_logo.png").exists());
    }
}
