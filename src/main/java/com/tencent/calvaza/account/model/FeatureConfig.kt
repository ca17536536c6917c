/*
 * Carries a feature sync reply and applies it. save() does nothing when feature is null. Otherwise
 * it records synckey, clears stored update info and then sets each entry in Features, skipping any
 * entry whose set throws.
 */
package com.tencent.calvaza.account.model

import com.tencent.calvaza.upgrader.AppVersionUpdateHelper

import moai.feature.Features

class FeatureConfig {
    var synckey: Long = 0
    var feature: Map<String, Any>? = null

    fun save() {
        if (feature == null) return

        AccountSettingManager.getInstance().setFeatureSyncKey(synckey)
        AppVersionUpdateHelper.clearUpdateInfo()

        for ((key, value) in feature!!) {
            try {
                Features.set(key, value)
            } catch (e: Exception) {
                // 暂时忽略feature更新错误
            }

        }
    }

    companion object {
        private val TAG = FeatureConfig::class.java.simpleName
    }

}
