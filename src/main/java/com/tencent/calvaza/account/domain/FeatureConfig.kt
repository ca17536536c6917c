/*
 * Holds a feature map and a sync key; save() stores the key, clears the stored app update info,
 * then applies each map entry through Features.set and skips any entry that throws.
 */
package com.tencent.calvaza.account.domain

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.me.appupdatesetting.AppVersionUpdateHelper
import moai.feature.Features

class FeatureConfig {
    companion object {
        private const val TAG = "FeatureConfig"
    }
    var feature:Map<String, Any>? = null
    var synckey:Long = 0

    fun save() {
        // With no feature map, save() does nothing, so the sync key is not stored either.
        feature ?: return
        AccountSettingManager.getInstance().featureSyncKey = synckey
        AppVersionUpdateHelper.clearUpdateInfo()
        for ((key, confValue) in feature!!) {
            try {
                Features.set(key, confValue)
            } catch (e: Exception) {
                // A feature that fails to apply is skipped
            }
        }
    }
}
