/*
 * A read-only holder: the session token and the ids arrive as strings, the expiry as a long.
 */
package com.ralvemex.shortplayu.mvp.model;

/**
 * The signed-in user. expireTime is the VIP end in seconds (0 for none).
 */
public class UserBean {

    private String token;

    private String uid;

    private String idcode;

    private String mobile;

    /**
     * In seconds, so multiply by 1000 before comparing it with System.currentTimeMillis().
     */
    private long expireTime;

    private boolean forever;

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getIdcode() {
        return idcode;
    }

    public String getMobile() {
        return mobile;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isForever() {
        return forever;
    }
}
