// Stand-in for the patch SDK's RFixParams (the maker's hot-patch SDK, not served): the identity the
// patch server would match patches against; a builder of chained setters.
package com.tencent.rfix.lib;

import java.util.LinkedHashMap;
import java.util.Map;

public class RFixParams {
    private final String appId;
    private final String appKey;
    private String deviceManufacturer;
    private String deviceModel;
    private String appVersion;
    private String userId;
    private final Map<String, String> customProperties = new LinkedHashMap<>();

    public RFixParams(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public RFixParams setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
        return this;
    }

    public RFixParams setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public RFixParams setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public RFixParams setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public RFixParams setCustomProperty(String key, String value) {
        customProperties.put(key, value);
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Map<String, String> getCustomProperties() {
        return customProperties;
    }

    @Override
    public String toString() {
        return "RFixParams{appId=" + appId + ", model=" + deviceManufacturer + "/" + deviceModel
                + ", appVersion=" + appVersion + ", userId=" + userId + ", custom=" + customProperties + "}";
    }
}
