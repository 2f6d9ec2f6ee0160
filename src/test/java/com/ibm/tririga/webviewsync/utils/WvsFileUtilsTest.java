/*
 * Checks how copyForConflict names the copy beside the original, and which names isFileIgnored,
 * isDirIgnored and traverseViewFiles skip. The walk test sets the WorkingDirManager singleton to
 * the temp folder's parent and passes the temp folder's name as the view, so the walk covers the
 * temp folder.
 */
package com.ibm.tririga.webviewsync.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.tririga.webviewsync.domain.WorkingDirManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WvsFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void conflictCopyKeepsTheExtensionAfterTheVersion() throws Exception {
        File view = tmp.newFile("view.min.html");
        Files.write(view.toPath(), "local".getBytes());
        // view.min.html with version 3 becomes view.min.html.conflict.3.html: the full name, then
        // conflict and the version, then only the last extension again.
        WvsFileUtils.copyForConflict(view, "3");
        assertArrayEquals("local".getBytes(), Files.readAllBytes(new File(tmp.getRoot(), "view.min.html.conflict.3.html").toPath()));

        // A name without an extension gets no suffix after the version.
        WvsFileUtils.copyForConflict(tmp.newFile("README"), "0.0.0");
        assertTrue(new File(tmp.getRoot(), "README.conflict.0.0.0").exists());
    }

    @Test
    public void dotFilesAndFoldersAreIgnored() throws Exception {
        assertTrue(WvsFileUtils.isFileIgnored(tmp.newFile(".DS_Store")));
        assertTrue(WvsFileUtils.isDirIgnored(tmp.newFolder(".git")));
        assertFalse(WvsFileUtils.isFileIgnored(tmp.newFile("app.js")));
        assertFalse(WvsFileUtils.isDirIgnored(tmp.newFolder("js")));

        tmp.newFile("js/app.js");
        tmp.newFile(".git/config");
        // The singleton is set here and not reset, so it stays set for later code in the same JVM.
        WorkingDirManager.instance().set(tmp.getRoot().getParentFile());
        final List<String> walked = new ArrayList<>();
        WvsFileUtils.traverseViewFiles(tmp.getRoot().getName(), new WvsFileUtils.ViewFileHandler() {
            @Override
            public void onFile(File file, String path) {
                walked.add(path + file.getName());
            }
        });
        // The dot file and the .git folder are skipped, and each path is the parent path inside
        // the view plus the name; the assert also fixes the order, with the root file first.
        assertEquals(Arrays.asList("/app.js", "/js/app.js"), walked);
    }
}
