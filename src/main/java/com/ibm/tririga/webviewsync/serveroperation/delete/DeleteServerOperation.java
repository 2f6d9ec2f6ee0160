/*
 * Deletes one file of a view on the server with an HTTP DELETE. The stored version and meta id are
 * sent as headers. On success, the file's entry is removed from the given Versions. A console
 * status is started before the request and always ended in the finally block with the outcome.
 */
package com.ibm.tririga.webviewsync.serveroperation.delete;

import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.domain.AbstractServerOpteration;
import com.ibm.tririga.webviewsync.serveroperation.domain.ConnectionException;
import com.ibm.tririga.webviewsync.serveroperation.domain.UnauthorizedException;
import com.ibm.tririga.webviewsync.shell.Console;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;

public class DeleteServerOperation extends AbstractServerOpteration<Void> {

    private Versions versions;
    private String viewName;
    private String path;

    public DeleteServerOperation(WebViewSyncProperties properties, Versions versions, String viewName, String path) {
        super(properties);
        this.versions = versions;
        this.viewName = viewName;
        this.path = path;
    }

    @Override
    protected Void performInternal() throws UnauthorizedException, ConnectionException {
        Console console = Console.get();
        Version version = versions.getVersion(viewName, path);
        // Without a stored version there are no headers to send. The request is skipped and
        // nothing is thrown.
        if (version == null) {
            console.printf("Cannot delete file as it has no version.\n");
            console.printf("file: %s%s\n", viewName, path);
            return null;
        }
        console.startStatus("delete", path);
        // The path is appended right after the view name. For example, view "v" and path "/x.js"
        // give ".../tri_view_components/v/x.js".
        String url = properties.getUrl() + "/p/components/tri_view_components/" + viewName + path;

        HttpDelete delete = new HttpDelete(url);
        delete.addHeader("X-Tri-Version", version.getVersion());
        delete.addHeader("X-Tri-Meta-Id", version.getMetaId().toString());

        InputStream in = null;
        // Stays "!ERROR!" when the request throws and for any status code other than 200, 401 or
        // 404.
        String status = "!ERROR!";
        try {
            HttpResponse response = getHttpClient().execute(delete);
            int statusCode = response.getStatusLine().getStatusCode();
            in = response.getEntity().getContent();
            switch (statusCode) {
                case HttpStatus.SC_OK:
                    // File deleted
                    status = "ok";
                    // Only a 200 removes the version entry, and the change is only made in memory
                    // here.
                    versions.removeVersion(viewName, path);
                    break;
                case HttpStatus.SC_UNAUTHORIZED:
                    // The finally block still closes the stream and ends the status as "!ERROR!"
                    // before this exception leaves.
                    throw new UnauthorizedException();
                case HttpStatus.SC_NOT_FOUND:
                    // A 404 leaves the version entry in place.
                    status = "!FILE NOT FOUND!";
                    break;
            }
        } catch (IOException e) {
            // IO failures are wrapped in an unchecked exception because the method declares only
            // the two server exceptions.
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(in);
            console.endStatus(status);
        }
        return null;
    }

}
