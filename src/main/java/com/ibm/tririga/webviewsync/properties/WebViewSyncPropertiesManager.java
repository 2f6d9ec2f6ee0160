/*
 * Reads and writes the tool's settings in webViewSync.json in the working directory. The parsed
 * WebViewSyncProperties is cached in the singleton after the first successful read. Read failures
 * are reported on the console and converted to PropertiesFileNotFoundExeption. Write failures are
 * reported and rethrown unchanged.
 */
package com.ibm.tririga.webviewsync.properties;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.tririga.webviewsync.domain.WorkingDirManager;
import com.ibm.tririga.webviewsync.shell.Console;

import java.io.File;
import java.io.IOException;

public class WebViewSyncPropertiesManager {

    private static WebViewSyncPropertiesManager INSTANCE = new WebViewSyncPropertiesManager();

    public static WebViewSyncPropertiesManager instance() {
        return INSTANCE;
    }

    private WebViewSyncProperties properties;

    private ObjectMapper objectMapper;

    private WebViewSyncPropertiesManager() {
        objectMapper = new ObjectMapper();
    }

    public WebViewSyncProperties get() throws PropertiesFileNotFoundExeption {
        if (properties == null) {
            // A failed load leaves properties null, so the next get retries the read.
            properties = loadWebViewProperties();
        }
        return properties;
    }

    /**
     * Writing does not update the cache. Passing a different object here leaves get still
     * returning the previously loaded one.
     */
    public void write(WebViewSyncProperties properties) throws IOException {
 		File workingDir = WorkingDirManager.instance().get();
		File f = new File(workingDir, "webViewSync.json");
		try {
			objectMapper.writer(new DefaultPrettyPrinter()).writeValue(f, properties);
		} catch (IOException e) {
			Console console = Console.get();
			console.printf("Error while writing web view properties files.\n");
			console.printf("properties file: %s.\n", f);
			throw e;
		}
    }



    public void write() throws IOException {
        // Saves the cached instance, which only has content once get has loaded it successfully.
        write(properties);
    }


    private WebViewSyncProperties loadWebViewProperties() throws PropertiesFileNotFoundExeption {
    	File workingDir = WorkingDirManager.instance().get();
		File f = new File(workingDir, "webViewSync.json");
		WebViewSyncProperties properties = null;
		try {
			properties = objectMapper.readValue(f, WebViewSyncProperties.class);
		} catch (IOException e) {
			Console console = Console.get();
			console.printf("No web view properties file found.\n");
			console.printf("properties file: %s.\n", f);
			throw new PropertiesFileNotFoundExeption("No web view properties files found. [file=" + f + "]", e);
		}
		return properties;
	}

}
