/*
 * Two independent parts: a list of past orders and an optional agreement block. Every value in a
 * record, including time and balance, is a string and is shown as given, with no parsing here.
 */
package com.ralvemex.shortplayu.mvp.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's orders, and the auto-renew agreement when one is signed.
 */
public class OrderRecordBean {

    private List<RecordsBean> records;

    /**
     * Stays null when the reply has no agreement, so check it before use.
     */
    private AgreementDTO agreement;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public AgreementDTO getAgreement() {
        return agreement;
    }

    public static class RecordsBean {

        private String title;

        private String time;

        private String balance;

        private String orderid;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getBalance() {
            return balance;
        }

        public String getOrderid() {
            return orderid;
        }
    }

    /**
     * Serializable, so the agreement can be passed to another screen in a Bundle.
     */
    public static class AgreementDTO implements Serializable {

        private String nextDay;

        private String balance;

        private String payChannel;

        private String topText;

        public String getNextDay() {
            return nextDay;
        }

        public String getBalance() {
            return balance;
        }

        public String getPayChannel() {
            return payChannel;
        }

        public String getTopText() {
            return topText;
        }
    }
}
