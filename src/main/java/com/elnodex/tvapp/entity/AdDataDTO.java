/*
 * Gson model for an ad response: a domain string plus a list of ad positions, each holding a list
 * of ads. Every ad carries its display material, an operation of a type and a value, optional
 * download entries, and timing fields such as start, end, slideshow duration and countdown. All
 * fields use boxed types or objects, so any key missing from the JSON stays null rather than
 * becoming 0 or false. The only logic lives in two setters that replace a null argument with a
 * default; Gson writes fields directly by reflection rather than through setters, so parsed ads
 * can still hold null there.
 */
package com.elnodex.tvapp.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdDataDTO {

    @SerializedName("domain")
    private String domain;
    /**
     * Null when the JSON has no "posList" key; callers should check before iterating.
     */
    @SerializedName("posList")
    private List<PosListDTO> posList;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public List<PosListDTO> getPosList() {
        return posList;
    }

    public void setPosList(List<PosListDTO> posList) {
        this.posList = posList;
    }

    @Override
    public String toString() {
        // Includes the position list through List.toString, which only prints each entry's default
        // Object form because the nested classes don't override toString.
        return "AdDataDTO{" +
                "domain='" + domain + '\'' +
                ", posList=" + posList +
                '}';
    }

    /**
     * One ad position, keyed by adPosId like the entries in the request's adPosInfoList, with the
     * ads returned for it.
     */
    public static class PosListDTO {
        @SerializedName("adPosId")
        private Integer adPosId;
        @SerializedName("ads")
        private List<AdsDTO> ads;

        public Integer getAdPosId() {
            return adPosId;
        }

        public void setAdPosId(Integer adPosId) {
            this.adPosId = adPosId;
        }

        public List<AdsDTO> getAds() {
            return ads;
        }

        public void setAds(List<AdsDTO> ads) {
            this.ads = ads;
        }

        /**
         * A single ad. Numbers and flags are boxed, so an absent key leaves them null; unboxing
         * such a getter result into an int or boolean throws NullPointerException.
         */
        public static class AdsDTO {
            @SerializedName("adId")
            private String adId;
            @SerializedName("adType")
            private Integer adType;
            @SerializedName("idx")
            private Integer idx;
            @SerializedName("expirationTime")
            private Integer expirationTime;
            @SerializedName("needCache")
            private Boolean needCache;
            @SerializedName("weight")
            private Integer weight;
            @SerializedName("material")
            private MaterialDTO material;
            @SerializedName("operation")
            private OperationDTO operation;
            @SerializedName("downloadInfos")
            private List<DownloadInfosDTO> downloadInfos;
            /**
             * Begin and end times are kept as the raw strings from the JSON; nothing here parses
             * or compares them.
             */
            @SerializedName("beginTime")
            private String beginTime;
            @SerializedName("endTime")
            private String endTime;
            @SerializedName("slideShowDuration")
            private Integer slideShowDuration;
            @SerializedName("requestId")
            private String requestId;
            @SerializedName("isAutoSkip")
            private Boolean isAutoSkip;
            @SerializedName("countDown")
            private Integer countDown;

            public String getAdId() {
                return adId;
            }

            public void setAdId(String adId) {
                this.adId = adId;
            }

            public Integer getAdType() {
                return adType;
            }

            public void setAdType(Integer adType) {
                this.adType = adType;
            }

            public Integer getIdx() {
                return idx;
            }

            public void setIdx(Integer idx) {
                this.idx = idx;
            }

            public Integer getExpirationTime() {
                return expirationTime;
            }

            public void setExpirationTime(Integer expirationTime) {
                this.expirationTime = expirationTime;
            }

            public Boolean getNeedCache() {
                return needCache;
            }

            public void setNeedCache(Boolean needCache) {
                this.needCache = needCache;
            }

            public Integer getWeight() {
                return weight;
            }

            public void setWeight(Integer weight) {
                this.weight = weight;
            }

            public MaterialDTO getMaterial() {
                return material;
            }

            public void setMaterial(MaterialDTO material) {
                this.material = material;
            }

            public OperationDTO getOperation() {
                return operation;
            }

            public void setOperation(OperationDTO operation) {
                this.operation = operation;
            }

            public List<DownloadInfosDTO> getDownloadInfos() {
                return downloadInfos;
            }

            public void setDownloadInfos(List<DownloadInfosDTO> downloadInfos) {
                this.downloadInfos = downloadInfos;
            }

            public String getBeginTime() {
                return beginTime;
            }

            public void setBeginTime(String beginTime) {
                this.beginTime = beginTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public Integer getSlideShowDuration() {
                return slideShowDuration;
            }

            public void setSlideShowDuration(Integer slideShowDuration) {
                this.slideShowDuration = slideShowDuration;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            /**
             * Can return null for an ad parsed by Gson with no "isAutoSkip" key, since the null
             * check in the setter is bypassed.
             */
            public Boolean getIsAutoSkip() {
                return isAutoSkip;
            }

            /**
             * Stores false instead of null, so after setIsAutoSkip(null) the getter returns false;
             * setIsAutoSkip(true) stores true.
             */
            public void setIsAutoSkip(Boolean isAutoSkip) {
                if (isAutoSkip == null){
                    this.isAutoSkip = false;
                } else {
                    this.isAutoSkip = isAutoSkip;
                }

            }

            public Integer getCountDown() {
                return countDown;
            }

            /**
             * Stores 3 when given null, so setCountDown(null) makes getCountDown() return 3; any
             * non-null value, including 0 or a negative number, is kept as given.
             */
            public void setCountDown(Integer countDown) {
                if (countDown == null) {
                    this.countDown = 3;
                } else {
                    this.countDown = countDown;
                }
            }


            /**
             * Text and image fields for showing an ad; all are plain strings with no checks, any
             * of which may be null.
             */
            public static class MaterialDTO {
                @SerializedName("imageUrl")
                private String imageUrl;
                @SerializedName("nickname")
                private String nickname;
                @SerializedName("avatar")
                private String avatar;
                @SerializedName("title")
                private String title;
                @SerializedName("subtitle")
                private String subtitle;

                public String getTitle() {
                    return title;
                }

                public void setTitle(String title) {
                    this.title = title;
                }

                public String getSubtitle() {
                    return subtitle;
                }

                public void setSubtitle(String subtitle) {
                    this.subtitle = subtitle;
                }

                public String getImageUrl() {
                    return imageUrl;
                }

                public void setImageUrl(String imageUrl) {
                    this.imageUrl = imageUrl;
                }

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }
            }

            /**
             * The action attached to an ad: a numeric type and a string value, whose meanings are
             * not defined in this class.
             */
            public static class OperationDTO {
                @SerializedName("type")
                private Integer type;
                @SerializedName("value")
                private String value;

                public Integer getType() {
                    return type;
                }

                public void setType(Integer type) {
                    this.type = type;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }

            /**
             * Only apkSize is mapped; Gson ignores any other keys in each download entry.
             */
            public static class DownloadInfosDTO {
                @SerializedName("apkSize")
                private Integer apkSize;

                public Integer getApkSize() {
                    return apkSize;
                }

                public void setApkSize(Integer apkSize) {
                    this.apkSize = apkSize;
                }
            }
        }
    }
}
