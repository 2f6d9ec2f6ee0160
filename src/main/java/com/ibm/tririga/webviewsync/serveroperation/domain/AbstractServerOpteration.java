/*
 * Base for TRIRIGA server calls: perform() signs on once per process, runs the subclass's
 * performInternal(), and on an UnauthorizedException signs on again and retries once. All
 * subclasses share one static HttpClient, whose cookie store keeps the session from signon for
 * later requests. They also share one static flag that records the first sign-on. That first
 * sign-on also registers a JVM shutdown hook that posts signout and then closes and drops the
 * shared client. Subclasses get the client through getHttpClient() and can read version and meta
 * id headers from responses.
 */
package com.ibm.tririga.webviewsync.serveroperation.domain;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.tririga.webviewsync.command.server.UserNameAndPassword;
import com.ibm.tririga.webviewsync.properties.Version;
import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.shell.Console;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public abstract class AbstractServerOpteration<T> {
	/**
	 * Created lazily by getHttpClient() and set back to null by resetHttpClient(), so the next
	 * call builds a fresh client with an empty cookie store.
	 */
	private static HttpClient HTTP_CLIENT;
	/**
	 * Set only after the first signon returns; if signon throws, it stays false, no shutdown hook
	 * is registered, and the next perform() tries again.
	 */
	private static boolean LOGGED_IN = false;
	protected WebViewSyncProperties properties;
	protected ObjectMapper objectMapper = new ObjectMapper();

	public AbstractServerOpteration(WebViewSyncProperties properties) {
		this.properties = properties;
	}

	public final T perform() throws ServerOperationException {
		if (!LOGGED_IN) {
			signon();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					AbstractServerOpteration.this.signout();
				}
			});
			LOGGED_IN = true;
		}

		T returnValue = null;
		try {
			returnValue = performInternal();
		} catch (UnauthorizedException e) {
			// Session no longer valid: sign on again and retry once
			resetHttpClient();
			// resetHttpClient() first drops the old cookies so signon starts a new session; a
			// second UnauthorizedException from the retried call propagates to the caller.
			signon();
			returnValue = performInternal();
		}

		return returnValue;
	}

	protected abstract T performInternal() throws ServerOperationException;

	protected HttpClient getHttpClient() {
		if (HTTP_CLIENT == null) {
			HTTP_CLIENT = createHttpClient();
		}
		return HTTP_CLIENT;
	}

	protected void resetHttpClient() {
		HttpClientUtils.closeQuietly(HTTP_CLIENT);
		HTTP_CLIENT = null;
	}

	private HttpClient createHttpClient() {
		CookieStore cookieStore = new BasicCookieStore();
		HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(cookieStore);
		// 10000 ms, that is ten seconds, each for opening a connection, leasing one from the pool
		// and waiting for data on the socket.
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(10000).setConnectionRequestTimeout(10000)
				.setSocketTimeout(10000).build();
		// The default cookie store makes the client send the session cookie from signon with every
		// later request.
		return HttpClients.custom().setDefaultRequestConfig(requestConfig).setDefaultCookieStore(cookieStore).build();
	}

	private void signon() throws UnauthorizedException, UnknownResponseException, BadResponseException,
			ConnectionException {
		Console console = Console.get();

		console.printf("Signing On To TRIRIGA...");
		String status = "!FAILED!";
		try {
			UserNameAndPassword userNameAndPassword = new UserNameAndPassword();
			userNameAndPassword.setUserName(properties.getUserName());
			userNameAndPassword.setPassword(properties.getPassword());
			HttpPost httpPost = new HttpPost(properties.getUrl() + "/p/websignon/signon");
			String json = this.objectMapper.writeValueAsString(userNameAndPassword);
			StringEntity postingString = new StringEntity(json);
			httpPost.setEntity(postingString);
			httpPost.setHeader("Content-Type", "application/json");
			HttpResponse response = getHttpClient().execute(httpPost);
			// The body is discarded before the status check so the connection can go back to the
			// pool for reuse.
			EntityUtils.consumeQuietly(response.getEntity());
			StatusLine statusLine = response.getStatusLine();
			// Only 200 counts as signed on; 401 and every other code throw, which leaves status as
			// !FAILED! for the console line.
			switch (statusLine.getStatusCode()) {
			case HttpStatus.SC_OK:
				break;
			case HttpStatus.SC_UNAUTHORIZED:
				throw new UnauthorizedException();
			default:
				throw new UnknownResponseException();
			}
			status = "success";
		} catch (JsonProcessingException e) {
			throw new BadResponseException();
		} catch (UnsupportedEncodingException e) {
			throw new BadResponseException();
		} catch (ClientProtocolException e) {
			throw new ConnectionException();
		} catch (IOException e) {
			throw new ConnectionException();
		} finally {
			// Runs on success and failure alike; the leading carriage return overwrites the
			// progress text printed before the request.
			console.printf("\rSigning On To TRIRIGA [%s]\n", status);
		}
	}

	/**
	 * Failures and non-200 codes are only reported on the console, never thrown, and the finally
	 * block always closes and drops the shared client.
	 */
	private void signout() {
		Console console = Console.get();
		String status = "!FAILED!";
		console.printf("Signing Out Of TRIRIGA...");
		try {
			HttpPost httpPost = new HttpPost(this.properties.getUrl() + "/p/websignon/signout");
			HttpResponse response = getHttpClient().execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			switch (statusLine.getStatusCode()) {
			case HttpStatus.SC_OK:
				status = "success";
				break;
			default:
			}
		} catch (IOException e) {
		} finally {
			console.printf("\rSigning Out Of TRIRIGA [%s]\n", status);
			resetHttpClient();
		}
	}

	protected Version getVersionFromHeader(HttpResponse response) {
		// The response must carry the header: getHeaders returns an empty array when it is absent,
		// so indexing it throws; only the first value is used.
		Header versionHeader = response.getHeaders("X-Tri-Version")[0];
		Version version = new Version();
		version.setVersion(versionHeader.getValue());
		return version;
	}

	protected Long getMetaIdFromHeader(HttpResponse response) {
		Header metaIdHeader = response.getHeaders("X-Tri-Meta-Id")[0];
		// parseLong turns a value such as 42 into 42L and throws NumberFormatException for text
		// that is not a whole number.
		return Long.parseLong(metaIdHeader.getValue());
	}
}
