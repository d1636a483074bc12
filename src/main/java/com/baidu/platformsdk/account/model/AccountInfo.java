/*
 * Plain data holder for an account's name, token and integer type. It has getters and setters and
 * applies no checks to any value.
 */
package com.baidu.platformsdk.account.model;

public class AccountInfo {
    private String name;
    private String token;
    private int type;

    public AccountInfo(String name, String token, int type) {
        this.name = name;
        this.token = token;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
