/*
 * Checks Versions lookups within a view (by path, file id, meta id and parent folder), removal and
 * clearing, and which Version fields compareTo weighs. The helper builds a Version with all four
 * fields set through setters.
 */
package com.ibm.tririga.webviewsync.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class VersionsTest {

    private static Version version(String number, Long metaId, Long lastModified, String fileId) {
        Version version = new Version();
        version.setVersion(number);
        version.setMetaId(metaId);
        version.setLastModified(lastModified);
        version.setFileId(fileId);
        return version;
    }

    @Test
    public void pathsAreFoundByFileAndMetaIdWithinTheirViewOnly() {
        Versions versions = new Versions();
        Version app = version("1", 5000L, 10L, "ino-1");
        // The four-argument put joins parent /js/ and name app.js, so the record is found under
        // /js/app.js.
        versions.putVersion("shop", "/js/", "app.js", app);
        versions.putVersion("shop", "/index.html", version("2", 5001L, 11L, "ino-2"));
        versions.putVersion("other", "/x.js", version("1", 5002L, 12L, "ino-3"));

        assertEquals(app, versions.getVersion("shop", "/js/app.js"));
        assertEquals("/js/app.js", versions.getPathByFileId("shop", "ino-1"));
        assertEquals("/js/app.js", versions.getPathByMetaId("shop", 5000L));
        // Meta id 5002 is recorded only under view other, so a lookup in shop gives null.
        assertNull(versions.getPathByMetaId("shop", 5002L));
        assertNull(versions.getPathByFileId("none", "ino-1"));
        assertEquals(Arrays.asList("/js/app.js"), versions.getAllPathsUnderParent("shop", "/js/"));

        versions.removeVersion("shop", "/js/app.js");
        // Only /index.html is left after the removal.
        assertEquals(1, versions.getAllPaths("shop").size());
        versions.clearVersions("shop");
        assertTrue(versions.getAllPaths("shop").isEmpty());
        // A view that was never recorded gives an empty list, not null.
        assertTrue(versions.getAllPaths("never-recorded").isEmpty());
    }

    @Test
    public void versionsCompareEqualOnlyWhenNumberMetaIdAndTimeAgree() {
        Version local = version("3", 5000L, 10L, "ino-1");
        // The incoming version has no file id, yet it compares equal, because the file id is not
        // compared.
        assertEquals(0, local.compareTo(version("3", 5000L, 10L, null)));
        assertNotEquals(0, local.compareTo(version("4", 5000L, 10L, null)));
        assertNotEquals(0, local.compareTo(version("3", 5001L, 10L, null)));
        assertNotEquals(0, local.compareTo(version("3", 5000L, 11L, null)));
        // A null version number differs from 3 rather than matching it.
        assertNotEquals(0, local.compareTo(version(null, 5000L, 10L, null)));
    }
}
