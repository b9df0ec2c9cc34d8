/*
 * Models a VIP offer payload: a needClick flag plus a list of plans, each a ListBean holding an
 * id, display texts, trial settings, payment-channel flags, prices, days and an activity type.
 * Both classes implement Serializable and expose read access through getters. Only title,
 * oldPrice, activityType, days, payToModel, pid and remarks have setters. Every other field keeps
 * whatever value it was filled with, or the Java default (null, 0 or false) if nothing filled it.
 */
package com.ralvemex.shortplayu.mvp.model;

import java.io.Serializable;
import java.util.List;

public class VipBean implements Serializable {

    private boolean needClick;

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public boolean isNeedClick() {
        return needClick;
    }

    /**
     * A non-static inner class, so every ListBean instance is bound to an enclosing VipBean
     * instance.
     */
    public class ListBean implements Serializable {
        private String pid;

        private String title;

        private String remarks;

        private String topTitle;

        private int trial;

        private boolean weixin;

        private boolean alipay;

        private int payToModel;

        private int days;

        /**
         * Read-only, like the second Alipay app id below: neither has a setter.
         */
        private String payToModel2FirstAlipayAppid;

        private String payToModel2SecondAlipayAppid;

        private int trialFirstDay;

        private String buttonText;

        private boolean showCycTips;

        /**
         * oldPrice can be overwritten through setOldPrice; firstPayPrice has no setter and is read
         * only through getPrice.
         */
        private double oldPrice;

        private double firstPayPrice;

        private int activityType;

        public int getActivityType() {
            return activityType;
        }

        public String getButtonText() {
            return buttonText;
        }

        public int getDays() {
            return days;
        }

        public double getOldPrice() {
            return oldPrice;
        }

        public int getPayToModel() {
            return payToModel;
        }

        public String getPayToModel2FirstAlipayAppid() {
            return payToModel2FirstAlipayAppid;
        }

        public String getPayToModel2SecondAlipayAppid() {
            return payToModel2SecondAlipayAppid;
        }

        public String getPid() {
            return pid;
        }

        /**
         * Returns firstPayPrice, not oldPrice; for example, with oldPrice 30.0 and firstPayPrice
         * 9.9, getPrice gives 9.9.
         */
        public double getPrice() {
            return firstPayPrice;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getTitle() {
            return title;
        }

        public String getTopTitle() {
            return topTitle;
        }

        public int getTrial() {
            return trial;
        }

        public int getTrialFirstDay() {
            return trialFirstDay;
        }

        public boolean isAlipay() {
            return alipay;
        }

        public boolean isShowCycTips() {
            return showCycTips;
        }

        public boolean isWeixin() {
            return weixin;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setOldPrice(double oldPrice) {
            this.oldPrice = oldPrice;
        }

        public void setActivityType(int activityType) {
            this.activityType = activityType;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setPayToModel(int payToModel) {
            this.payToModel = payToModel;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }
    }
}
