/*
 * Plain bean for the project settings (server url, user name, password and view names), each with
 * a getter and setter that does no checking, so any field stays null until set.
 */
package com.ibm.tririga.webviewsync.properties;

import java.util.List;

/**
 * The project settings stored in webViewSync.json.
 */
public class WebViewSyncProperties {

    private String url;
    private String userName;
    private String password;
    private List<String> viewNames;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the stored list itself, so changes made through it change these settings.
     */
    public List<String> getViewNames() {
        return viewNames;
    }

    public void setViewNames(List<String> viewNames) {
        this.viewNames = viewNames;
    }
}
