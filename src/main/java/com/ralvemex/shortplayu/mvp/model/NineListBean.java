/*
 * Holds the three parts the wheel screen needs: the prize list, the rule text and a NineShowBean
 * progress block; every field has only a getter.
 */
package com.ralvemex.shortplayu.mvp.model;

import java.util.List;

/**
 * The lucky wheel: its prizes in panel order and the rule text.
 */
public class NineListBean {

    private List<NineBean> list;

    private String rule;

    public List<NineBean> getList() {
        return list;
    }

    public String getRule() {
        return rule;
    }

    public static class NineBean {

        private String pid;

        private String title;

        public String getPid() {
            return pid;
        }

        public String getTitle() {
            return title;
        }

        /** The prize's kind, which picks its picture on the payment page: o, f, m, or VIP days. */
        private String type;

        private String img;

        public String getType() {
            return type;
        }

        public String getImg() {
            return img;
        }
    }

    /** The ads watched toward the next draw. */
    private NineShowBean nineShow;

    public NineShowBean getNineShow() {
        return nineShow;
    }
}
