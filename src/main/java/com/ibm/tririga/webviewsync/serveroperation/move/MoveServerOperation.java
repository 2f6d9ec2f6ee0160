/*
 * Moves a component file on the server from oldPath to newPath and updates the local version
 * records to match. It sends a GET whose query carries the target path, with the recorded version
 * and meta id of the old path as headers. A 200 response yields a version entry built from the
 * response headers and the local file, which replaces the old entry under the new key. A 409 only
 * marks a conflict, 401 becomes UnauthorizedException, an IOException becomes ConnectionException
 * and any other code a RuntimeException. The console status opened before the request is closed in
 * finally with "ok", "!CONFLICT!" or "!ERROR!".
 */
package com.ibm.tririga.webviewsync.serveroperation.move;

import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.domain.AbstractServerOpteration;
import com.ibm.tririga.webviewsync.serveroperation.domain.ConnectionException;
import com.ibm.tririga.webviewsync.serveroperation.domain.UnauthorizedException;
import com.ibm.tririga.webviewsync.shell.Console;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("PMD.UseConcurrentHashMap")
public class MoveServerOperation extends AbstractServerOpteration<Void> {

    private Versions versions;
    private String viewName;
    private File file;
    private String newPath;
    private String oldPath;

    public MoveServerOperation(WebViewSyncProperties properties, Versions versions, String viewName, File file,
            String newPath, String oldPath) {
        super(properties);
        this.versions = versions;
        this.viewName = viewName;
        this.file = file;
        this.newPath = newPath;
        this.oldPath = oldPath;
    }

    @Override
    protected Void performInternal() throws UnauthorizedException, ConnectionException {
        // The entry recorded under oldPath supplies both request headers.
        Version origVersion = versions.getVersion(viewName, oldPath);
        // newPath and the file name are joined with no separator, so newPath "/js/" and name
        // "a.js" give "/js/a.js"; the same joined key is used for the new version entry.
        String url = properties.getUrl() + "/p/components/tri_view_components/" + viewName + oldPath + "?newPath="
                + newPath + file.getName();
        HttpGet get = new HttpGet(url);
        get.setHeader("X-Tri-Version", origVersion.getVersion());
        get.setHeader("X-Tri-Meta-Id", origVersion.getMetaId().toString());
        
        Console console = Console.get();
        // Stays "!ERROR!" when an exception leaves the try before a case sets it, so finally
        // reports the failure.
        String status = "!ERROR!"; 
        try {
            console.startStatus("move", oldPath);
            HttpResponse response = getHttpClient().execute(get);
            // The body is not read, so it is consumed at once to free the pooled connection.
            EntityUtils.consumeQuietly(response.getEntity());
            StatusLine statusLine = response.getStatusLine();
            switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_OK:
                status = "ok";
                Version version = getVersionFromHeader(response);
                // The timestamp and file id come from the local file, so later syncs compare
                // against the file as it is after the move.
                version.setLastModified(file.lastModified());
                version.setMetaId(getMetaIdFromHeader(response));
                version.setFileId(WvsFileUtils.getFileId(file));
                // The old entry is removed before the new one is put, so if both keys are equal
                // the fresh entry survives.
                versions.removeVersion(viewName, oldPath);
                versions.putVersion(viewName, newPath + file.getName(), version);
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedException();
            case HttpStatus.SC_CONFLICT:
                status = "!CONFLICT!";
                break;
            default:
                throw new RuntimeException();
            }
        } catch (IOException e) {
            throw new ConnectionException();
        } finally {
            console.endStatus(status);
        }
        return null;
    }
}
