/*
 * Creates a starter HTML page for a view and then pushes the view. The view must be among the
 * configured view names. The page is written as the view name plus .html in the view's folder, but
 * only when no such file exists yet. It is filled from a classpath template before PushService
 * runs for the same view.
 */
package com.ibm.tririga.webviewsync.service.starter;

import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.service.domain.Service;
import com.ibm.tririga.webviewsync.service.push.PushService;
import com.ibm.tririga.webviewsync.shell.Console;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class StarterService implements Service {

	private WebViewSyncProperties properties;
	private String viewName;

	public StarterService(WebViewSyncProperties properties, String viewName) {
		this.properties = properties;
		this.viewName = viewName;
	}

	@Override
	public void service() {
		Console console = Console.get();

		if (!this.properties.getViewNames().contains(viewName)) {
			console.printf("[!ERROR!] You must initialize your environment for the view with name [%s].\n", this.viewName);
			return;
		}

		File file = new File(WvsFileUtils.getViewDir(this.viewName), this.viewName + ".html");
		if (file.exists()) {
			console.printf("[!ERROR!] You cannot create a starter html file for this view as it already exists [%s].\n", file);
			return;
		}

		InputStream in = null;
		try {
			in = getClass().getResourceAsStream("/starter-template.html");
			String template = IOUtils.toString(in);
			// Each %s in the template receives the view name, so any literal percent sign in the
			// template must be written as %%.
			String viewHtml = String.format(template, this.viewName);
			FileUtils.write(file, viewHtml);
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		// Reached only after the file was written; a failure while reading or writing is rethrown
		// unchecked and skips the push.
		new PushService(this.properties, this.viewName).service();
	}

}
