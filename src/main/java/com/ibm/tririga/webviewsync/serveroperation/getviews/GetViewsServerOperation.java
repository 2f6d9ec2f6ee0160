/*
 * Lists view names: performInternal() sends a GET to /p/components/tri_view_components on the
 * shared client and reads the JSON array body as strings. Unlike the view-files call, it prints no
 * console status.
 */
package com.ibm.tririga.webviewsync.serveroperation.getviews;

import com.fasterxml.jackson.databind.JavaType;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.serveroperation.domain.AbstractServerOpteration;
import com.ibm.tririga.webviewsync.serveroperation.domain.ConnectionException;
import com.ibm.tririga.webviewsync.serveroperation.domain.NotFoundException;
import com.ibm.tririga.webviewsync.serveroperation.domain.ServerOperationException;
import com.ibm.tririga.webviewsync.serveroperation.domain.UnauthorizedException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class GetViewsServerOperation extends AbstractServerOpteration<List<String>> {
	public GetViewsServerOperation(WebViewSyncProperties properties) {
		super(properties);
	}

	protected List<String> performInternal() throws ServerOperationException {
		String viewsUrl = this.properties.getUrl() + "/p/components/tri_view_components";
		HttpGet httpGet = new HttpGet(viewsUrl);
		InputStream in = null;

		// This empty list is replaced on 200 and every other path throws, so it is never returned
		// unchanged; a JSON body of null would make readValue return null.
		List<String> viewNames = new ArrayList<String>();
		try {
			HttpResponse response = getHttpClient().execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			in = response.getEntity().getContent();
			switch (statusLine.getStatusCode()) {
			case HttpStatus.SC_OK:
				JavaType type = this.objectMapper.getTypeFactory().constructCollectionType(List.class, String.class);
				try {
					viewNames = this.objectMapper.readValue(in, type);
				} catch (UnsupportedOperationException | IOException e) {
					// Parse failures become an unchecked RuntimeException that skips the
					// ConnectionException catches below.
					throw new RuntimeException(e);
				}
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				// perform() in the base class answers this with a new sign-on and one retry.
				throw new UnauthorizedException();
			case HttpStatus.SC_NOT_FOUND:
				throw new NotFoundException();
			default:
				// Any code outside 200, 401 and 404 ends in an unchecked exception with no
				// message.
				throw new RuntimeException();
			}
		} catch (ClientProtocolException e) {
			throw new ConnectionException(e);
		} catch (IOException e) {
			throw new ConnectionException(e);
		} finally {
			// Runs on every exit, so the body stream is closed even when a status exception is
			// thrown.
			IOUtils.closeQuietly(in);
		}
		return viewNames;
	}
}
