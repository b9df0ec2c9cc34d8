/*
 * Callers check status first and read data only on 200; data is typed per call, such as BannerList
 * for history or JsonObject for config.
 */
package com.ralvemex.shortplayu.mvp.model;

/**
 * The envelope of every reply: status 200 means success, message explains any other status.
 */
public class BaseResponse<T> {

    private int status;

    private String message;

    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
