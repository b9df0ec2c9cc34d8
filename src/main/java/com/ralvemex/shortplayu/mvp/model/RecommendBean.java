/*
 * Both values come from one reply: vedioMsg carries the drama's full VedioBean fields, and
 * showVedioUrl is only a URL string.
 */
package com.ralvemex.shortplayu.mvp.model;

/**
 * A drama offered on its own, with the clip that presents it.
 */
public class RecommendBean {

    private VedioBean vedioMsg;

    private String showVedioUrl;

    public VedioBean getVedioMsg() {
        return vedioMsg;
    }

    public String getShowVedioUrl() {
        return showVedioUrl;
    }
}
