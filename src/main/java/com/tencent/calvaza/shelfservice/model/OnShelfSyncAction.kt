/*
 * No-argument callback object whose invocation does nothing, for use where an action is required.
 */
package com.tencent.calvaza.shelfservice.model

/**
 * 书架同步后置触发器（缺省空实现）
 */
internal object OnShelfSyncAction: () -> Unit {
    override operator fun invoke() {
        // 此处为空
    }
}
