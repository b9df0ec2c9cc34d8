/*
 * Holds a WeChat user profile: ids (uid, wid, unionid, openid), nickname, avatar URL, sex and
 * location, and is Serializable. Every String setter strips leading and trailing whitespace before
 * storing, while the getters return the stored value unchanged, so reads always see trimmed text.
 */
package com.ralvemex.shortplayu.mvp.model;

import java.io.Serializable;

public class WXInfo implements Serializable {

    private String uid;

    private String nickname;

    private String headimgurl;

    private String wid;

    private String unionid;

    private String openid;

    private int sex;

    private String country;

    private String city;

    private String province;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getProvince() {
        return province;
    }

    /**
     * sex is a plain int with no normalisation; the default is 0 if never set.
     */
    public int getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getWid() {
        return wid;
    }

    public void setCity(String city) {
        // Null passes through as null; "  Shanghai " is stored as "Shanghai", and an all-space
        // input becomes an empty string. The other String setters below follow the same rule.
        this.city = city == null ? null : city.trim();
    }

    public void setCountry(String country) {
        this.country = country == null ? null : country.trim();
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl == null ? null : headimgurl.trim();
    }

    public void setNickname(String nickname) {
        this.nickname = nickname == null ? null : nickname.trim();
    }

    public void setOpenid(String openid) {
        this.openid = openid == null ? null : openid.trim();
    }

    public void setProvince(String province) {
        this.province = province == null ? null : province.trim();
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid == null ? null : uid.trim();
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid == null ? null : unionid.trim();
    }


    public void setWid(String wid) {
        this.wid = wid == null ? null : wid.trim();
    }
}
