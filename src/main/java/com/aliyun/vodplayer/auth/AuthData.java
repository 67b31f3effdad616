/*
 * Plain holder that pairs a CredentialsResponse with a token string, with no logic beyond getters
 * and setters.
 */
package com.aliyun.vodplayer.auth;

public class AuthData {

    private CredentialsResponse info;
    private String token;

    public CredentialsResponse getInfo() {
        return info;
    }

    public void setInfo(CredentialsResponse info) {
        this.info = info;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
