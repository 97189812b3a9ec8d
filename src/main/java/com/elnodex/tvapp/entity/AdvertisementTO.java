/*
 * Request body for fetching ads, filled in mostly by field initializers when it is constructed.
 * Building one stamps the current time, creates a device entry with a fresh random uuid, and
 * builds an AppInfoDTO that reads package name, app label and version from the activity returned
 * by IntentUtil.getNowContext. Callers then add the ad positions they want to the list, and Gson
 * turns the object into JSON using the serialized names. Because construction reads the current
 * activity, an AdvertisementTO can only be built while IntentUtil.getNowContext returns a non-null
 * activity; otherwise the AppInfoDTO constructor throws NullPointerException.
 */
package com.elnodex.tvapp.entity;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.elnodex.tvapp.BuildConfig;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdvertisementTO {

    /**
     * Starts as the same fixed literal in every instance, unlike the device uuid, which is new
     * each time; call setRequestId to send a distinct id.
     */
    @SerializedName("requestId")
    private String requestId = "17c688e9-8554-40aa-b032-da677d1aac64";
    @SerializedName("isDebug")
    private Boolean isDebug = false;
    /**
     * Copied from the build-time BuildConfig flag when the object is created.
     */
    @SerializedName("encryptResource")
    private Boolean encryptResource = BuildConfig.encryptResource;
    /**
     * The time the object was built, not the time it is sent; reusing one instance for a later
     * request keeps the old timestamp unless setRequestTime is called.
     */
    @SerializedName("requestTime")
    private Long requestTime = System.currentTimeMillis();
    @SerializedName("device")
    private DeviceDTO device = new DeviceDTO();
    @SerializedName("appInfo")
    private AppInfoDTO appInfo = new AppInfoDTO();
    /**
     * Starts as an empty, mutable list; a request with no positions added sends an empty array.
     */
    @SerializedName("adPosInfoList")
    private List<AdPosInfoListDTO> adPosInfoList = new ArrayList<>();

    public AdvertisementTO() {

    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Long requestTime) {
        this.requestTime = requestTime;
    }

    public Boolean getIsDebug() {
        return isDebug;
    }

    public void setIsDebug(Boolean isDebug) {
        this.isDebug = isDebug;
    }

    public List<AdPosInfoListDTO> getAdPosInfoList() {
        return adPosInfoList;
    }

    public void setAdPosInfoList(List<AdPosInfoListDTO> adPosInfoList) {
        this.adPosInfoList = adPosInfoList;
    }

    public AppInfoDTO getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfoDTO appInfo) {
        this.appInfo = appInfo;
    }

    public DeviceDTO getDevice() {
        return device;
    }

    public void setDevice(DeviceDTO device) {
        this.device = device;
    }

    public Boolean getEncryptResource() {
        return encryptResource;
    }

    public void setEncryptResource(Boolean encryptResource) {
        this.encryptResource = encryptResource;
    }

    /**
     * androidId is left null unless set; uuid is random per instance, so two requests built
     * separately carry different uuids.
     */
    public static class DeviceDTO {
        @SerializedName("androidId")
        private String androidId;
        @SerializedName("os")
        private String os = "Android";
        @SerializedName("uuid")
        private String uuid = UUID.randomUUID().toString();


        public String getAndroidId() {
            return androidId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getOs() {
            return os;
        }

        public void setOs(String os) {
            this.os = os;
        }

    }

    public static class AdPosInfoListDTO {

        /**
         * These ids are boxed Integer constants well above 127, so comparing them with == tests
         * object identity; use equals to compare with an adPosId.
         */
        public static final Integer ROTATION = 602640;//轮播图广告位
        public static final Integer PAUSE = 602642;//暂停广告位
        public static final Integer VIDEO_TITLE = 602641;//视频标题位
        public static final Integer BANNER = 602643;

        @SerializedName("adPosId")
        private Integer adPosId;
        @SerializedName("adType")
        private Integer adType;
        @SerializedName("adCount")
        private Integer adCount;

        /**
         * No-argument constructor so the class can be created empty and filled through the
         * setters.
         */
        public AdPosInfoListDTO() {

        }

        public AdPosInfoListDTO(Integer adPosId, Integer adType, Integer adCount) {
            this.adPosId = adPosId;
            this.adType = adType;
            this.adCount = adCount;
        }

        public Integer getAdPosId() {
            return adPosId;
        }

        public void setAdPosId(Integer adPosId) {
            this.adPosId = adPosId;
        }

        public Integer getAdType() {
            return adType;
        }

        public void setAdType(Integer adType) {
            this.adType = adType;
        }

        public Integer getAdCount() {
            return adCount;
        }

        public void setAdCount(Integer adCount) {
            this.adCount = adCount;
        }

    }

    /**
     * appId is never set here and is sent as null unless setAppId is called; channel always starts
     * as "tvapp".
     */
    public static class AppInfoDTO {
        @SerializedName("appId")
        private String appId;
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("appName")
        private String appName;
        @SerializedName("versionName")
        private String versionName;
        @SerializedName("channel")
        private String channel = "tvapp";

        public AppInfoDTO() {
            // Requires a current activity; a null result makes the next line throw
            // NullPointerException.
            Activity nowContext = IntentUtil.getNowContext();
            this.packageName = nowContext.getApplicationContext().getPackageName();
            // Resolves the app label through its resource id, so this expects the manifest label
            // to be a string resource.
            this.appName = nowContext.getString(nowContext.getApplicationInfo().labelRes);
            this.versionName = Utils.getVersion(nowContext);
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }
}
