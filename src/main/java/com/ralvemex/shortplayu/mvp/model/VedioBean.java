/*
 * Because the class is Serializable, a whole drama can be passed between screens in a Bundle;
 * orderTags is declared as an ArrayList, which is itself Serializable, so this holds. Fields have
 * getters only unless the client changes them. For example, seeIndex, unlockIndex and collect have
 * setters so that screens can update a drama in place.
 */
package com.ralvemex.shortplayu.mvp.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One drama as the lists and the player see it: completeStatus 0 means finished; seeIndex and
 * unlockIndex count episodes from 1; collect is 1 when the user follows it. topTabsReamrk is the
 * label of the list section or banner it belongs to. checked and recommendVedio are the client's own
 * marks.
 */
public class VedioBean implements Serializable {

    private int vedioId;

    private String thirdId;

    private String title;

    private String coverImage;

    private String vedioDesc;

    private String showNum;

    private String hot;

    private ArrayList<String> orderTags;

    /**
     * Any value other than 0 means the drama is not yet finished.
     */
    private int completeStatus;

    private int vedioTotal;

    /**
     * Because counting starts at 1, episode n of a drama sits at index n−1 of IndexList's ordered
     * list.
     */
    private int seeIndex;

    private int unlockIndex;

    private int adGiveVedioNum;

    private int recommendIndex;

    private String recommendUrl;

    /**
     * The watch history screen treats 0 as not followed and any other value as followed, and
     * writes back 1 or 0 after a follow call succeeds.
     */
    private int collect;

    private String topTabsReamrk;

    private String typeImg;

    private int createType;

    private boolean checked;

    private boolean recommendVedio;

    public int getVedioId() {
        return vedioId;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getVedioDesc() {
        return vedioDesc;
    }

    public String getShowNum() {
        return showNum;
    }

    public String getHot() {
        return hot;
    }

    public ArrayList<String> getOrderTags() {
        return orderTags;
    }

    public void setOrderTags(ArrayList<String> orderTags) {
        this.orderTags = orderTags;
    }

    public int getCompleteStatus() {
        return completeStatus;
    }

    public int getVedioTotal() {
        return vedioTotal;
    }

    public void setVedioTotal(int vedioTotal) {
        this.vedioTotal = vedioTotal;
    }

    public int getSeeIndex() {
        return seeIndex;
    }

    public void setSeeIndex(int seeIndex) {
        this.seeIndex = seeIndex;
    }

    public int getUnlockIndex() {
        return unlockIndex;
    }

    public void setUnlockIndex(int unlockIndex) {
        this.unlockIndex = unlockIndex;
    }

    public int getAdGiveVedioNum() {
        return adGiveVedioNum;
    }

    public int getRecommendIndex() {
        return recommendIndex;
    }

    public void setRecommendIndex(int recommendIndex) {
        this.recommendIndex = recommendIndex;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public String getTopTabsReamrk() {
        return topTabsReamrk;
    }

    public String getTypeImg() {
        return typeImg;
    }

    public int getCreateType() {
        return createType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isRecommendVedio() {
        return recommendVedio;
    }

    public void setRecommendVedio(boolean recommendVedio) {
        this.recommendVedio = recommendVedio;
    }
}
