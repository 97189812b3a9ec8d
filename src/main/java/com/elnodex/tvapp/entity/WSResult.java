/*
 * Gson model for an incoming message with a type, a recipient, an action name and a data payload.
 * type and to are declared as Object, so Gson fills them with whatever the JSON holds: a JSON
 * number becomes a Double, a string becomes a String, an object becomes a map. Callers must check
 * the runtime type before using them. The payload carries play details such as title, url,
 * position and a numeric encoding flag, plus notice text and a key string, all of them null when
 * their keys are absent.
 */
package com.elnodex.tvapp.entity;

import com.google.gson.annotations.SerializedName;

public class WSResult {

    /**
     * Left as Object because the JSON value's kind is not fixed here; a numeric type arrives as a
     * Double, e.g. 1 is read as 1.0.
     */
    @SerializedName("type")
    private Object type;
    @SerializedName("to")
    private Object to;
    @SerializedName("action")
    private String action;
    @SerializedName("data")
    private WSData data;

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getTo() {
        return to;
    }

    public void setTo(Object to) {
        this.to = to;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public WSData getData() {
        return data;
    }

    public void setData(WSData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so code that creates a WSData itself needs an enclosing instance,
     * as in result.new WSData().
     */
    public class WSData {

        @SerializedName("nickname")
        private String nickname;
        @SerializedName("play_type")
        private Integer playType;
        @SerializedName("play_title")
        private String playTitle;
        @SerializedName("notice_content")
        private String noticeContent;
        @SerializedName("play_description")
        private String playDescription;
        /**
         * Boxed, so a missing "play_position" key leaves null, and unboxing that into an int
         * throws NullPointerException.
         */
        @SerializedName("play_position")
        private Integer playPosition;
        @SerializedName("play_url")
        private String playUrl;
        @SerializedName("play_enc")
        private Integer playEnc;
        @SerializedName("url_des_key")
        private String urlDesKey;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPlayTitle() {
            return playTitle;
        }

        public void setPlayTitle(String playTitle) {
            this.playTitle = playTitle;
        }

        public Integer getPlayPosition() {
            return playPosition;
        }

        public void setPlayPosition(Integer playPosition) {
            this.playPosition = playPosition;
        }

        public String getPlayDescription() {
            return playDescription;
        }

        public void setPlayDescription(String playDescription) {
            this.playDescription = playDescription;
        }

        public Integer getPlayEnc() {
            return playEnc;
        }

        public void setPlayEnc(Integer playEnc) {
            this.playEnc = playEnc;
        }

        public Integer getPlayType() {
            return playType;
        }

        public void setPlayType(Integer playType) {
            this.playType = playType;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public void setPlayUrl(String playUrl) {
            this.playUrl = playUrl;
        }

        public String getNoticeContent() {
            return noticeContent;
        }

        public void setNoticeContent(String noticeContent) {
            this.noticeContent = noticeContent;
        }

        public String getUrlDesKey() {
            return urlDesKey;
        }

        public void setUrlDesKey(String urlDesKey) {
            this.urlDesKey = urlDesKey;
        }

    }
}
