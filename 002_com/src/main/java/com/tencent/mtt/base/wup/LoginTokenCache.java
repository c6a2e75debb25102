package com.tencent.mtt.base.wup;

/**
 * The login token handed over for the next login request. buildLoginReq takes it once and marks it
 * "INVALIDATE", so a token is sent at most once.
 */
public class LoginTokenCache {
    private static final LoginTokenCache INSTANCE = new LoginTokenCache();

    private String token = "";

    public static LoginTokenCache getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized void setToken(String token) {
        this.token = token == null ? "" : token;
    }
}
