/*
 * Uploads one local file to the server as the body of a POST addressed by view name, path and file
 * name. When the file has a version record, its version and meta id go along as headers; a file
 * never synced is sent without them. On 200 the file is stamped with the returned meta id and a
 * new version entry is stored with the file's timestamp and id. A 409 sets a conflict status and
 * leaves the record alone, 401 becomes UnauthorizedException, and an IOException or any other code
 * becomes a RuntimeException.
 */
package com.ibm.tririga.webviewsync.serveroperation.push;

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
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.log4j.Logger;

@SuppressWarnings("PMD.UseConcurrentHashMap")
public class PushServerOperation extends AbstractServerOpteration<Void> {

    private static final Logger LOG = Logger.getLogger(PushServerOperation.class);
    
    private Versions versions;
    private String viewName;
    private File file;
    private String path;

    public PushServerOperation(WebViewSyncProperties properties, Versions versions, String viewName, File file,
            String path) {
        super(properties);
        this.versions = versions;
        this.viewName = viewName;
        this.file = file;
        this.path = path;
    }

    @Override
    protected Void performInternal() throws UnauthorizedException, ConnectionException {
    	Console console = Console.get();
    	
    	// path and name are joined with no separator, e.g. "/js/" + "a.js" gives "/js/a.js"; this
    	// key is used for the console, the URL and the version record.
    	String pathWithName = path + file.getName();
    	console.startStatus("push", pathWithName);
    	
        String url = properties.getUrl() + "/p/components/tri_view_components/" + viewName + path + file.getName();
        HttpPost post = new HttpPost(url);
        
        Version version = versions.getVersion(viewName, path + file.getName());
        if (version != null) {
            post.addHeader("X-Tri-Version", version.getVersion());
            post.addHeader("X-Tri-MetaId", version.getMetaId().toString());
        }

        post.setEntity(new FileEntity(file));
        
        String status = "!ERROR!";  
        
        InputStream in = null;
        try {
        	// The guard skips building the message when debug logging is off.
        	if (LOG.isDebugEnabled()) {
        		LOG.debug("Before pushing file to server. "+post+" "+version+" File length: "+file.length());
        	}        	
            HttpResponse response = getHttpClient().execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            in = response.getEntity().getContent();
            switch (statusCode) {
            case HttpStatus.SC_OK:
            	status = "ok";
                Long metaId = getMetaIdFromHeader(response);
                version = getVersionFromHeader(response);
                // The file id is written before the timestamp is read, so the recorded timestamp
                // reflects the file after that write.
                WvsFileUtils.setFileId(file, metaId);
                version.setLastModified(file.lastModified());
                version.setMetaId(metaId);
                version.setFileId(WvsFileUtils.getFileId(file));
                versions.putVersion(viewName, path + file.getName(), version);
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
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(in);
            console.endStatus(status);
        }
        return null;
    }
}
