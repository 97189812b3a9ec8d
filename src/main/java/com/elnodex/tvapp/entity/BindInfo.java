/*
 * A Gson holder for the fields of both bind replies. Any field a reply lacks stays null, and only
 * the access token, appid and nickname can be set afterwards.
 */
package com.elnodex.tvapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Data of GetBindCode (token, safecode) and GetBindInfo (access_token, appid, nickname).
 */
public class BindInfo {

    @SerializedName("token")
    private String token;
    /**
     * Boxed, so a reply without safecode leaves it null.
     */
    @SerializedName("safecode")
    private Integer safecode;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("appid")
    private String appid;
    @SerializedName("nickname")
    private String nickname;

    public String getToken() {
        return token;
    }

    public Integer getSafecode() {
        return safecode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Prints token, safecode, appid and nickname but leaves out accessToken.
     */
    @Override
    public String toString() {
        return "BindInfo{" +
                "token='" + token + '\'' +
                ", safecode=" + safecode +
                ", appid='" + appid + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
