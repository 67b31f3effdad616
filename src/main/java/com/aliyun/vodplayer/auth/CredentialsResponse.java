/*
 * Holds the array of Credentials entries of one response; the array stays null until set.
 */
package com.aliyun.vodplayer.auth;

public class CredentialsResponse {
    private Credentials[] credentials;

    public Credentials[] getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials[] credentials) {
        this.credentials = credentials;
    }
}
