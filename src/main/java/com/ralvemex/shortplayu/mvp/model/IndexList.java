/*
 * Has getters only, so the client treats this data as read-only; tip is a plain list of strings.
 */
package com.ralvemex.shortplayu.mvp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A drama's episodes in order, with the drama itself (vedioMsg) and the tips shown over the player.
 */
public class IndexList {

    private List<VedioEpisodeBean> list;

    private ArrayList<String> tip;

    private VedioBean vedioMsg;

    public List<VedioEpisodeBean> getList() {
        return list;
    }

    public ArrayList<String> getTip() {
        return tip;
    }

    public VedioBean getVedioMsg() {
        return vedioMsg;
    }

    /**
     * A locked episode comes without its URL.
     */
    public static class VedioEpisodeBean implements Serializable {

        /**
         * The class is Serializable, so a single episode can be put in a Bundle as it is.
         */
        private int vedioIndex;

        private String vedioUrl;

        /**
         * isLock reads this flag; check it before using vedioUrl.
         */
        private boolean lock;

        public int getVedioIndex() {
            return vedioIndex;
        }

        public String getVedioUrl() {
            return vedioUrl;
        }

        public boolean isLock() {
            return lock;
        }
    }
}
