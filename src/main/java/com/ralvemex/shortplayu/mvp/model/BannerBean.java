/*
 * A plain holder: title and imageRes are both strings, which screens read and may overwrite
 * through the setters.
 */
package com.ralvemex.shortplayu.mvp.model;

/**
 * One home banner slide: a title over an image URL.
 */
public class BannerBean {

    private String title;

    private String imageRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageRes() {
        return imageRes;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }
}
