/*
 * Creates the alternate UX login pages for one configured view and then pushes the view. It writes
 * two HTML files from classpath templates into the view's directory, with the view name filled in,
 * and copies three images into an images subdirectory. It then runs a PushService for the same
 * view. Any failure reaches the caller as a RuntimeException that carries only the message, and
 * the full cause goes to the debug log.
 */
package com.ibm.tririga.webviewsync.service.login;

import com.ibm.tririga.webviewsync.properties.WebViewSyncProperties;
import com.ibm.tririga.webviewsync.service.domain.Service;
import com.ibm.tririga.webviewsync.service.push.PushService;
import com.ibm.tririga.webviewsync.shell.Console;
import com.ibm.tririga.webviewsync.utils.WvsFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Creates the alternate UX login template files and their images in the view's directory and pushes the view.
 */
public class LoginTemplateService implements Service {
    private static final Logger LOG = Logger.getLogger(LoginTemplateService.class);
    /**
     * Absolute classpath paths, so both templates are looked up from the root of the classpath
     * rather than from this class's package.
     */
    private static String LOGIN_TEMPLATE = "/alternate-ux-login-template.html";
    private static String LOGIN_UI_TEMPLATE = "/alternate-ux-login-ui-template.html";

    private WebViewSyncProperties properties;
    private String viewName;
    private Console console;

    public LoginTemplateService(WebViewSyncProperties properties, String viewName) {
        this.properties = properties;
        this.viewName = viewName;
        console = Console.get();
    }

    @Override
    public void service() {
        try {
            // An unknown view stops here with a printed error, before any file is written or
            // pushed.
            if(!properties.getViewNames().contains(viewName)) {
                console.printf("[!ERROR!] You must initialize your environment for the view with name [%s].\n", viewName);
                return;
            }
            // For view "lobby" this writes "lobby.html" and then "lobby-ui.html". If the second
            // file already exists, the first stays written and nothing is pushed.
            createFile(LOGIN_TEMPLATE, viewName + ".html");
            createFile(LOGIN_UI_TEMPLATE, viewName + "-ui.html");
            copyImages();
            // The push walks the whole view directory, so any other changed files in the view are
            // sent along with the new ones.
            new PushService(properties, viewName).service();
        }catch(Exception e) {
            if(LOG.isDebugEnabled())
                LOG.debug("Error creating the login view template", e);
            throw new RuntimeException(e.getMessage());
        }
    }

    private void createFile(String templatePath, String filename) throws IOException {
        File file = new File(WvsFileUtils.getViewDir(viewName), filename);
        // Existing files are never overwritten. The exception is caught in service and rethrown
        // with its message only.
        if(file.exists())
            throw new RuntimeException("[!ERROR!] You cannot create an alternate UX login html file for this view as it already exists: " + file);

        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(templatePath);
            String template = IOUtils.toString(in);
            // Every occurrence of the "@VIEW" marker is replaced with the view name.
            String viewHtml = template.replaceAll("@VIEW", viewName);
            // FileUtils.write creates missing parent directories and writes with the platform's
            // default encoding.
            FileUtils.write(file, viewHtml);
        }finally{
            // Runs whether reading or writing succeeds, so the template stream is always closed.
            IOUtils.closeQuietly(in);
        }
    }

    private void copyImages() throws IOException, URISyntaxException {
        File target = new File(WvsFileUtils.getViewDir(viewName).getAbsolutePath(), "images");
        // Unlike the HTML files, images that already exist are overwritten. The images directory
        // is created when missing.
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/images/csi_logo.png"), new File(target, "csi_logo.png"));
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/images/login_logo.png"), new File(target, "login_logo.png"));
        FileUtils.copyInputStreamToFile(getClass().getResourceAsStream("/images/login_background.png"), new File(target, "login_background.png"));
    }

}
