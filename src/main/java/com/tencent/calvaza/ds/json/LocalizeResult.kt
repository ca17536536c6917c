/*
 * Carries a local id, an optional pending localization job, and a change flag.
 */
package com.tencent.calvaza.ds.json

import kotlinx.coroutines.Deferred

data class LocalizeResult(
    val localId: LocalId,
    val localizeJob: Deferred<Boolean>?,
    // 有数据变化
    val isChanged: Boolean,
)
