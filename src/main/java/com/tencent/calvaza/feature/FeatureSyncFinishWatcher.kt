package com.tencent.calvaza.feature

import moai.core.watcher.Watchers

/**
 * Told when the account's feature values have been synced from the server
 * (AccountService calls Watchers.of(FeatureSyncFinishWatcher::class.java).syncFeatureFinished()).
 */
interface FeatureSyncFinishWatcher : Watchers.Watcher {
    fun syncFeatureFinished()
}
