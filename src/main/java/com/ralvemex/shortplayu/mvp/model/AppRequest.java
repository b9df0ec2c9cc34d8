/*
 * Every field is written through a setter and none is read back here, so the object exists only to
 * be serialized into a request body.
 */
package com.ralvemex.shortplayu.mvp.model;

/**
 * The signed request envelope; its field names are the wire keys.
 */
public class AppRequest {

    private String channel;

    private String sign;

    private String check;

    private String data;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public void setData(String data) {
        this.data = data;
    }
}
