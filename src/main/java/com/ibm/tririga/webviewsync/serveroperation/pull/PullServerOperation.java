/*
 * Downloads one component file from the server and reconciles it with the local copy and its
 * version record. handleConflict compares the local file and record with the incoming version and
 * returns TAKE, CONFLICT or CURRENT, backing up the local file first when it returns CONFLICT.
 * Unless the result is CURRENT, the response body overwrites the file and the file is stamped with
 * the server's meta id. The incoming version is then stored in every 200 case.
 * UnauthorizedException passes through, any other failure is wrapped in a RuntimeException, and
 * finally closes both streams and ends the console status.
 */
package com.ibm.tririga.webviewsync.serveroperation.pull;

import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.Versions;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.domain.AbstractServerOpteration;
import com.ibm.tririga.webviewsync.serveroperation.domain.ConnectionException;
import com.ibm.tririga.webviewsync.serveroperation.domain.UnauthorizedException;
import com.ibm.tririga.webviewsync.shell.Console;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

@SuppressWarnings("PMD.UseConcurrentHashMap")
public class PullServerOperation extends AbstractServerOpteration<Void> {

    /**
     * TAKE overwrites with nothing to lose, CONFLICT overwrites after a backup copy, CURRENT
     * leaves the file untouched.
     */
    private enum OverrideType {
        TAKE, CONFLICT, CURRENT;
    }

    private Versions versions;
    private String viewName;
    private File file;
    private String path;

    public PullServerOperation(WebViewSyncProperties properties, Versions versions, String viewName, File file,
            String path) {
        super(properties);
        this.versions = versions;
        this.viewName = viewName;
        this.file = file;
        this.path = path;
    }

    @Override
    protected Void performInternal() throws UnauthorizedException, ConnectionException {
        // Null when nothing has been recorded for this path; handleConflict treats that as a
        // conflict if the file exists.
        Version localVersion = versions.getVersion(viewName, path);
        String url = properties.getUrl() + "/p/components/tri_view_components/" + viewName + path;
        
        InputStream in = null;
        OutputStream out = null;
        String status = "!ERROR!";
        Console console = Console.get();
        try {
            console.startStatus("pull", path);
            HttpGet get = new HttpGet(url);
            HttpResponse response = getHttpClient().execute(get);
            StatusLine statusLine = response.getStatusLine();
            switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_OK:
                Version incomingVersion = getVersionFromHeader(response);
                Long metaId = getMetaIdFromHeader(response);
                incomingVersion.setMetaId(metaId);
                OverrideType overrideType = handleConflict(file, viewName, path, localVersion, incomingVersion);
                in = response.getEntity().getContent();
                if (overrideType != OverrideType.CURRENT) {
                    out = new FileOutputStream(file);
                    IOUtils.copy(in, out);
                    out.flush();
                    WvsFileUtils.setFileId(file, metaId);
                    // Read after the write, so the next pull finds the recorded timestamp equal to
                    // the file's and chooses TAKE rather than CONFLICT unless the file is edited.
                    incomingVersion.setLastModified(file.lastModified());
                }
                // For CURRENT the timestamp stored is the one handleConflict copied from the local
                // record, since the file was not rewritten.
                incomingVersion.setFileId(WvsFileUtils.getFileId(file));
                versions.putVersion(viewName, path, incomingVersion);
                switch (overrideType) {
                case TAKE:
                    status = "new";
                    break;
                case CONFLICT:
                    status = "!CONFLICT!";
                    break;
                case CURRENT:
                    status = "current";
                    break;
                default:
                    break;
                }
                break;
            case HttpStatus.SC_UNAUTHORIZED:
                throw new UnauthorizedException();
            default:
                throw new RuntimeException();
            }
        } catch (UnauthorizedException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            console.endStatus(status);
        }
        return null;
    }

    /**
     * The checks run in order: missing file, no record, equal versions, unchanged file, otherwise
     * conflict. For example, a file whose timestamp differs from the recorded one and whose
     * version differs from the server's is copied aside and then overwritten.
     */
    private OverrideType handleConflict(File file, String viewName, String path, Version localVersion,
            Version incomingVersion) throws IOException {

        if (!file.exists()) {
            return OverrideType.TAKE;
        }
        if (localVersion == null) {
            // With no recorded version, a fixed label names the backup copy.
            WvsFileUtils.copyForConflict(file, "0.0.0");
            return OverrideType.CONFLICT;
        }
        // The incoming version takes the recorded timestamp before the comparison; for CURRENT
        // this is the value later stored.
        incomingVersion.setLastModified(localVersion.getLastModified());
        int compare = localVersion.compareTo(incomingVersion);
        if (compare == 0) {
            return OverrideType.CURRENT;
        }
        // A timestamp equal to the recorded one means the file is unchanged since the last sync,
        // so the server copy can replace it.
        if (localVersion.getLastModified() == file.lastModified()) {
            return OverrideType.TAKE;
        }
        WvsFileUtils.copyForConflict(file, localVersion.getVersion());
        return OverrideType.CONFLICT;
    }
}
