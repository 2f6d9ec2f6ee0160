/*
 * Fetches the file entries of one named view: performInternal() sends a GET to
 * /p/components/views/ plus the view name on the shared client. It maps the JSON array body into
 * ViewFileInfo objects. Console status lines bracket the request and always close with the
 * recorded outcome. A 401 surfaces as UnauthorizedException, which perform() in the base class
 * answers with a fresh sign-on and one retry.
 */
package com.ibm.tririga.webviewsync.serveroperation.getviewfilesinfo;

import com.fasterxml.jackson.databind.JavaType;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.domain.AbstractServerOpteration;
import com.ibm.tririga.webviewsync.serveroperation.domain.ConnectionException;
import com.ibm.tririga.webviewsync.serveroperation.domain.NotFoundException;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.domain.UnauthorizedException;
import com.ibm.tririga.webviewsync.shell.Console;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class GetViewFilesInfoServerOperation extends AbstractServerOpteration<List<ViewFileInfo>> {
	/**
	 * Appended to the URL as given, so "myView" yields the server URL followed by
	 * /p/components/views/myView.
	 */
	private String viewName;

	public GetViewFilesInfoServerOperation(WebViewSyncProperties properties, String viewName) {
		super(properties);
		this.viewName = viewName;
	}

	protected List<ViewFileInfo> performInternal() throws ServerOperationException {
		String viewPathsUrl = this.properties.getUrl() + "/p/components/views/" + this.viewName;
		HttpGet httpGet = new HttpGet(viewPathsUrl);
		InputStream in = null;
		String status = "!FAILED!";
		Console console = Console.get();
		// Paired with endStatus in the finally block, which prints whatever status holds when the
		// method exits.
		console.startStatus("Retrieving Paths", this.viewName);
		List<ViewFileInfo> viewPaths = null;
		try {
			HttpResponse response = getHttpClient().execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			in = response.getEntity().getContent();
			switch (statusLine.getStatusCode()) {
			case HttpStatus.SC_OK:
				status = "ok";
				JavaType type = this.objectMapper.getTypeFactory().constructCollectionType(List.class,
						ViewFileInfo.class);
				try {
					viewPaths = this.objectMapper.readValue(in, type);
				} catch (UnsupportedOperationException | IOException e) {
					// Parse failures are wrapped as unchecked exceptions, so they pass the
					// ConnectionException catches below and reach the caller as RuntimeException.
					throw new RuntimeException(e);
				}
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				throw new UnauthorizedException();
			case HttpStatus.SC_NOT_FOUND:
				throw new NotFoundException();
			default:
				// Codes other than 200, 401 and 404 end in an unchecked exception with no message.
				throw new RuntimeException();
			}
		} catch (ClientProtocolException e) {
			throw new ConnectionException(e);
		} catch (IOException e) {
			throw new ConnectionException(e);
		} finally {
			// Closes the body stream on every exit, including thrown ones; in is still null only
			// if the request or reading its entity failed.
			IOUtils.closeQuietly(in);
			console.endStatus(status);
		}
		return viewPaths;
	}
}
