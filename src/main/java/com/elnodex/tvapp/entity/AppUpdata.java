/*
 * Gson model for app update info: an id, description, version string, download url, update type,
 * channel and creation time. Keys arrive in snake_case and are mapped to camelCase fields; every
 * field is boxed or a String, so missing keys stay null. Nothing here parses the version or time
 * or decides whether an update applies; callers read the values through the getters.
 */
package com.elnodex.tvapp.entity;

import com.google.gson.annotations.SerializedName;

public class AppUpdata {

    @SerializedName("id")
    private Integer id;
    @SerializedName("tv_description")
    private String tvDescription;
    @SerializedName("tv_version")
    private String tvVersion;
    @SerializedName("tv_update_url")
    private String tvUpdateUrl;
    @SerializedName("tv_update_type")
    private Integer tvUpdateType;
    @SerializedName("tv_channel")
    private String tvChannel;
    @SerializedName("create_time")
    private String createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTvDescription() {
        return tvDescription;
    }

    public void setTvDescription(String tvDescription) {
        this.tvDescription = tvDescription;
    }

    public String getTvVersion() {
        return tvVersion;
    }

    public void setTvVersion(String tvVersion) {
        this.tvVersion = tvVersion;
    }

    public String getTvUpdateUrl() {
        return tvUpdateUrl;
    }

    public void setTvUpdateUrl(String tvUpdateUrl) {
        this.tvUpdateUrl = tvUpdateUrl;
    }

    public Integer getTvUpdateType() {
        return tvUpdateType;
    }

    public void setTvUpdateType(Integer tvUpdateType) {
        this.tvUpdateType = tvUpdateType;
    }

    public String getTvChannel() {
        return tvChannel;
    }

    public void setTvChannel(String tvChannel) {
        this.tvChannel = tvChannel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
