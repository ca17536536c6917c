/*
 * Holds a feature map with its sync key, and save applies both: the key goes to the account
 * settings, stored app update info and patch URL are cleared, and each entry is passed to
 * Features.set.
 */
package com.tencent.calvaza.model.domain;

import com.tencent.calvaza.account.model.AccountSettingManager;
import com.tencent.calvaza.upgrader.AppVersionUpdateHelper;

import java.util.Map;

import moai.feature.Features;

public class FeatureConfig {
    private static final String TAG = "FeatureConfig";
    private long synckey;
    private Map<String, Object> feature;

    public void setSynckey(long synckey) {
        this.synckey = synckey;
    }

    public Map<String, Object> getFeature() {
        return feature;
    }

    public void setFeature(Map<String, Object> feature) {
        this.feature = feature;
    }


    /**
     * Does nothing when the map is null. An entry for which Features.set throws is skipped, and
     * the remaining entries are still applied.
     */
    public void save() {
        if (feature == null) {
            return;
        }
        AccountSettingManager.Companion.getInstance().setFeatureSyncKey(synckey);
        AppVersionUpdateHelper.clearUpdateInfo();
        AppVersionUpdateHelper.clearPatchUrl();
        for (Map.Entry<String, Object> entry : feature.entrySet()) {
            try {
                Features.set(entry.getKey(), entry.getValue());
            } catch (Exception e) {
                new StringBuilder("entry.getKey(): ")
                        .append(entry == null ? "entry is null" : entry.getKey())
                        .append(", value: ")
                        .append(entry == null ? "entry is null" : entry.getValue());
            }
        }
    }
}
