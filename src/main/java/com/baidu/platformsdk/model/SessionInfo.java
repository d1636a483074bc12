/*
 * Holds a session's token, secret and user name as plain mutable fields with getters and setters.
 * The secret stays null until setSecret is called.
 */
package com.baidu.platformsdk.model;

public class SessionInfo {
    
    private String token;
    private String secret = null;
    private String userName;
    
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getSecret() {
        return secret;
    }
    public void setSecret(String secret) {
        this.secret = secret;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
