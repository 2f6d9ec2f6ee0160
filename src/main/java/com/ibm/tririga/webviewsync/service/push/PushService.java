/*
 * Sends a view's local changes to the server and removes server paths that no longer exist
 * locally. It walks the view directory recursively and builds paths such as "/images/logo.png".
 * Each non-ignored file whose timestamp differs from its version record is pushed; an unrecorded
 * file is either moved from the recorded path that has the same file id or pushed as new. Every
 * visited path is collected. After the walk, each recorded path that was not visited is deleted on
 * the server. Version records come from the VersionsManager singleton and are written after each
 * sent file and again at the end.
 */
package com.ibm.tririga.webviewsync.service.push;

import com.ibm.tririga.webviewsync.domain.WorkingDirManager;
import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.VersionsManager;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.delete.DeleteServerOperation;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.move.MoveServerOperation;
import com.ibm.tririga.webviewsync.serveroperation.push.PushServerOperation;
import com.ibm.tririga.webviewsync.service.domain.Service;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class PushService implements Service {
    /**
     * Protected so ForcePushService can reuse them before it delegates to this push.
     */
    protected WebViewSyncProperties properties;
    protected String viewName;

    public PushService(WebViewSyncProperties properties, String viewName) {
        this.properties = properties;
        this.viewName = viewName;
    }

    @Override
    public void service() {
        File workingDir = WorkingDirManager.instance().get();
        File viewDir = new File(workingDir, viewName);
        Set<String> processedPaths = new HashSet<>();
        // The root path "/" is extended with "dir/" at each level, so the keys match the record
        // paths.
        pushDir(viewDir, viewName, "/", properties, processedPaths);
//        Delete versioned paths that were not found locally
        VersionsManager versionsManager = VersionsManager.instance();
        Versions versions = versionsManager.get();
        // For records {"/a.html", "/b.js"} and processed {"/a.html"}, only "/b.js" is deleted.
        // Files that are ignored, or that sit in ignored directories, are never added to
        // processed, so any records they still have are deleted too.
        Collection<String> pathsToDelete = CollectionUtils.subtract(versions.getAllPaths(viewName), processedPaths);
        for(String pathToDelete : pathsToDelete) {
            try {
                // The first failing delete aborts the loop, and the remaining deletions are
                // skipped.
                new DeleteServerOperation(properties, versions, viewName, pathToDelete).perform();
            } catch (ServerOperationException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            // A failed write is only printed; the push still counts as finished.
            versionsManager.write();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void pushDir(File dir, String viewName, String path, WebViewSyncProperties properties, Set<String> processedPaths) {
        for(File file : dir.listFiles()) {
            if(file.isDirectory()) {
                // An ignored directory is skipped entirely, along with everything beneath it.
                if(!WvsFileUtils.isDirIgnored(file))
                    pushDir(file, viewName, path + file.getName() + "/", properties, processedPaths);
            } else {
                pushFile(file, viewName, path, properties, processedPaths);
            }
        }
    }

    private void pushFile(File file, String viewName, String path, WebViewSyncProperties properties, Set<String> processedPaths) {
        if(WvsFileUtils.isFileIgnored(file))
            return;
        VersionsManager versionsManager = VersionsManager.instance();
        Versions versions = versionsManager.get();
        Version version = versions.getVersion(viewName, path + file.getName());
        // A matching timestamp means the file is unchanged. It counts as processed without any
        // server call.
        if(version != null && version.getLastModified() == file.lastModified()) {
            processedPaths.add(path + file.getName());
            return;
        }
        try {
            // A recorded path with a changed timestamp is pushed as an update to that path.
            if(versions.containsPath(viewName, path + file.getName()))
                new PushServerOperation(properties, versions, viewName, file, path).perform();
            else {
                // With no record at this path, a record with the same file id under another path
                // marks the file as moved from there.
                String fileKey = WvsFileUtils.getFileId(file);
                String movedFromPath = versions.getPathByFileId(viewName, fileKey);
                if(movedFromPath == null) {
                    // new file
                    new PushServerOperation(properties, versions, viewName, file, path).perform();
                } else {
                    // moved file
                    new MoveServerOperation(properties, versions, viewName, file, path, movedFromPath).perform();
                }
            }

        } catch (ServerOperationException e) {
            // Any failure aborts the whole push, and this path is not marked processed.
            throw new RuntimeException(e);
        }
        processedPaths.add(path + file.getName());
        try {
            // Records are saved after each sent file, so completed pushes stay recorded if a later
            // file fails.
            versionsManager.write();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
