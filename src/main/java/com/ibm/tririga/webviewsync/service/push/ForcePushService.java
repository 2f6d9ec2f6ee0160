/*
 * Forces a full push of a view by first replacing its local version records with ones built from
 * the server's file list. Each rebuilt record has a last-modified time of 0, so the parent push's
 * timestamp check does not match existing local files and each one is sent. Server paths with no
 * local file remain recorded but are not visited, so the parent push deletes them on the server.
 */
package com.ibm.tririga.webviewsync.service.push;

import com.ibm.tririga.webviewsync.command.sync.SyncCommand;
import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.VersionsManager;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.getviewfilesinfo.GetViewFilesInfoServerOperation;
import com.ibm.tririga.webviewsync.serveroperation.getviewfilesinfo.ViewFileInfo;
import com.ibm.tririga.webviewsync.shell.Console;

import java.util.List;

import org.apache.log4j.Logger;

public class ForcePushService extends PushService {
    private static final Logger LOG = Logger.getLogger(SyncCommand.class);

    public ForcePushService(WebViewSyncProperties properties, String viewName) {
        super(properties, viewName);
    }

    @Override
    public void service() {
        List<ViewFileInfo> viewFilesInfo;
        try {
            viewFilesInfo = new GetViewFilesInfoServerOperation(properties, viewName).perform();
            // Clear all local versions for this view
            Versions versions = VersionsManager.instance().get();
            // Every record for the view is dropped, including local-only ones, so afterwards the
            // records mirror the server list exactly.
            versions.clearVersions(viewName);
            // Build up versions based on server
            for(ViewFileInfo viewFileInfo : viewFilesInfo) {
                // create local version
                Version version = new Version();
                version.setMetaId(viewFileInfo.getMetaId());
                version.setVersion(viewFileInfo.getVersion());
                // File.lastModified gives 0 only for a missing file or an I/O error, so existing
                // files never match this record and are pushed.
                version.setLastModified(0L);
                version.setFileId(viewFileInfo.getMetaId().toString());
                // store it
                versions.putVersion(viewName, viewFileInfo.getPath(), version);
            }
            // The rebuilt records are saved before pushing, so they persist even if the push below
            // fails partway.
            VersionsManager.instance().write();
            // Now call regular push
            super.service();
        } catch (Exception e) {
            Console console = Console.get();
            console.printf("Force pushing files for view [%s] [!FAILED!]\n", viewName);
            if(LOG.isDebugEnabled())
                LOG.debug("Force push error:", e);
            // Only the message is kept. The stack trace is available only through the debug log.
            throw new RuntimeException(e.getMessage());
        }
    }
}
