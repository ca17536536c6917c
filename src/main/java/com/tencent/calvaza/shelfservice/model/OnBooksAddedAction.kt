/*
 * No-argument callback object whose invocation does nothing, for use where an action is required.
 */
package com.tencent.calvaza.shelfservice.model

/**
 * 书籍新增后置触发器（缺省空实现）
 */
internal object OnBooksAddedAction: () -> Unit {
    override operator fun invoke() {
        // 此处为空
    }
}
