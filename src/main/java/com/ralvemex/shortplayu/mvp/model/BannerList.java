/*
 * Wraps a list of dramas; the watch history screen loads its reply into this.
 */
package com.ralvemex.shortplayu.mvp.model;

import java.util.List;

public class BannerList {

    private List<VedioBean> list;

    public List<VedioBean> getList() {
        return list;
    }
}
