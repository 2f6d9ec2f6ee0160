/*
 * Holds the two credentials sent at sign-on; the getters and setters do no checking, so either
 * field stays null until it is set.
 */
package com.ibm.tririga.webviewsync.command.server;

/**
 * The JSON body of the sign-on request.
 */
public class UserNameAndPassword {

    private String userName;
    private String password;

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
}
