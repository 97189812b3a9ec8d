/*
 * A Gson holder for one notice's title and content, both read-only after decoding.
 */
package com.elnodex.tvapp.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One notice of GetNoticeInfo.
 */
public class NoticeData {

    @SerializedName("notice_title")
    private String noticeTitle;
    @SerializedName("notice_content")
    private String noticeContent;

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }
}
