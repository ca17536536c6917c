/*
 * Supplies sync filters, an update action chosen from path, parameters and sync domain, and named
 * delete actions.
 */
package com.tencent.calvaza.ds.sync

interface SyncKeyActionProvider {

    /**
     * 获取同步的过滤器
     */
    val filterKeysMap: Map<String, Set<String>>

    /**
     * 根据 path 和参数信息，返回对应的行为
     */
    fun getUpdateAction(
        path: String,
        params: PathWithParams,
        domain: SyncDomain
    ): SyncUpdateAction<*>?

    /**
     * 返回删除用的 actions
     */
    val deleteActions: Map<String, SyncChangeAction>
}
