/*
 * Lazily loads the versions record from webViewSync.versions.json in the working directory and
 * writes it back as pretty-printed JSON. The loaded Versions is cached in the singleton, so every
 * caller shares and mutates one instance until write saves it.
 */
package com.ibm.tririga.webviewsync.properties;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.tririga.webviewsync.domain.WorkingDirManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VersionsManager {

    private static final VersionsManager INSTANCE = new VersionsManager();

    public static VersionsManager instance() {
        return INSTANCE;
    }

    private Versions versions;

    private ObjectMapper objectMapper;

    private VersionsManager() {
        objectMapper = new ObjectMapper();
    }

    public Versions get() {
        if (versions == null) {
            // The file is read on the first call, so the working directory must already be set.
            // Later calls return the cached instance even if the file changes on disk.
            versions = loadVersions();
        }
        return versions;
    }

    public void write() throws IOException {
    	File file = getVersionsFile();
        // Goes through get, so writing before any load first reads the file and then saves it
        // unchanged.
        objectMapper.writer(new DefaultPrettyPrinter()).writeValue(file,
                get());
    }

    private Versions loadVersions() {
    	File file = getVersionsFile();
    	Versions versions;
        try {
            versions = objectMapper.readValue(file, Versions.class);
        } catch (FileNotFoundException e) {
            // A missing file starts an empty record, and the next write creates the file.
            versions = new Versions();
        } catch (IOException e) {
            // A file that cannot be read is not replaced by an empty one on the next write.
            throw new IllegalStateException(e);
        }
        return versions;
    }

    /**
     * Get versions file. ( e.g &lt;working_dir&gt;/webViewSync.versions.json )
     */
    private File getVersionsFile() {
        return new File(WorkingDirManager.instance().get(), "webViewSync.versions.json");
    }

}
