package com.ibm.tririga.webviewsync.service.pull;

import com.ibm.tririga.webviewsync.domain.WorkingDirManager;
import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.VersionsManager;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.getviewfilesinfo.GetViewFilesInfoServerOperation;
import com.ibm.tririga.webviewsync.serveroperation.getviewfilesinfo.ViewFileInfo;
import com.ibm.tririga.webviewsync.serveroperation.pull.PullServerOperation;
import com.ibm.tririga.webviewsync.service.domain.Service;
import com.ibm.tririga.webviewsync.shell.Console;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads every server file of the view, then deletes local files that were versioned but are no
 * longer on the server.
 */
public class PullService implements Service {
    private WebViewSyncProperties properties;
    private String viewName;

    public PullService(WebViewSyncProperties properties, String viewName) {
        this.properties = properties;
        this.viewName = viewName;
    }

    @Override
    public void service() {
        final Console console = Console.get();
        console.printf("\nPulling files for view [%s]...\n", viewName);
        // Creates the view folder so a first pull has somewhere to write and traverse.
        WvsFileUtils.getViewDir(viewName).mkdirs();

//        Pull all files from server
        List<ViewFileInfo> viewFilesInfo;
        try {
            viewFilesInfo = new GetViewFilesInfoServerOperation(properties, viewName).perform();
            // Server paths are collected during the pull loop. If any pull throws, the delete pass
            // below never runs.
            final Set<String> serverPaths = new HashSet<>();
            for(ViewFileInfo viewFileInfo : viewFilesInfo) {
                serverPaths.add(viewFileInfo.getPath());
                pullFile(viewName, viewFileInfo, properties);
            }
//        Delete local files with paths that no longer exist on server
            final Versions versions = VersionsManager.instance().get();
            WvsFileUtils.traverseViewFiles(viewName, new WvsFileUtils.ViewFileHandler() {
                @Override
                public void onFile(File file, String path) {
                    String pathWithName = path + file.getName();
                    // A file the server still has is kept.
                    if(serverPaths.contains(pathWithName))
                        return;
                    // An unversioned file was never synced, so it is a new local file and is kept.
                    if(!versions.containsPath(viewName, pathWithName))
                        return;
                    String status = "ok";
                    console.printf("  [Deleting...] %s", pathWithName);
                    Version version = versions.getVersion(viewName, pathWithName);
                    // A timestamp different from the recorded one means local edits. A conflict
                    // copy tagged with the recorded version is made before deleting.
                    if(version.getLastModified() != file.lastModified()) {
                        status = "!CONFLICT!";
                        WvsFileUtils.copyForConflict(file, version.getVersion());
                    }
                    // The record is removed only with the file, so a file that could not be
                    // deleted is not pushed back as a new one.
                    if(file.delete())
                        versions.removeVersion(viewName, pathWithName);
                    else
                        status = "!FAILED!";
                    console.printf("\r  [Delete]      %-50s [%s]\n", pathWithName, status);
                }
            });
            VersionsManager.instance().write();

        } catch (Exception e) {
            console.printf("Pulling files for view [%s] [!FAILED!]\n", viewName);
            throw new RuntimeException(e);
        }

        console.printf("Pulling files for view [%s] [ok]\n", viewName);
    }

    private void pullFile(String viewName, ViewFileInfo viewFileInfo, WebViewSyncProperties properties) {
        String path = viewFileInfo.getPath();
        // Server paths start with "/", so parts[0] is empty and skipped. For example, "/js/app.js"
        // splits into ["", "js", "app.js"], giving folder viewDir/js and file app.js.
        String[] parts = path.split("/");
        File viewDir = new File(WorkingDirManager.instance().get(), viewName);
        File dir = viewDir;
        for(int i = 1; i < parts.length -1; i++) {
            dir = new File(dir, parts[i]);
        }
        File file = new File(dir, parts[parts.length-1]);
        try {
            // Canonical paths resolve "..", so a server path that escapes the view folder is
            // rejected before anything is written.
            if(!isInsideDir(viewDir, file))
                throw new RuntimeException("Invalid file path received from server: " + path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        dir.mkdirs();

        VersionsManager versionsManager = VersionsManager.instance();
        Versions versions = versionsManager.get();

        // no version for this path: if the same meta id is stored under another local path, move that file here
        Version version = versions.getVersion(viewName, path);
        // No record exists at this path. If the same meta id is recorded at another path, the file
        // is treated as renamed: it moves here and its version record is re-keyed. A failed move
        // is only printed, and the pull continues with no version. An unversioned local file
        // already here is not moved over; the pull below copies it aside as a conflict.
        if (version == null) {
            String foundPath = versions.getPathByMetaId(viewName, viewFileInfo.getMetaId());
            if (foundPath != null) {
                File currentFile = WvsFileUtils.getFileFromPath(viewName, foundPath);
                if (currentFile.exists() && !file.exists()) {
                    try {
                        Files.move(currentFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        version = versions.getVersion(viewName, foundPath);
                        versions.removeVersion(viewName, foundPath);
                        versions.putVersion(viewName, path, version);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        try {
            new PullServerOperation(properties, versions, viewName, file, path).perform();
        } catch (ServerOperationException e) {
            throw new RuntimeException(e);
        }

        try {
            // Versions are saved after each file so progress survives a later failure. A failed
            // save is only printed.
            versionsManager.write();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/work/view2" from passing as inside
        // "/work/view".
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
