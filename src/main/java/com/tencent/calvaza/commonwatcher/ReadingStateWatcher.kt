/*
 * Because it extends ReaderLifecycle, implementers must also define enterReader and exitReader
 * alongside these two callbacks.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

/**
 * 新的代码建议使用 ReaderLifecycle
 * 关注一件事，名词的 on 开头
 */
@Watchers.Config(backpressureDrop = true)
interface ReadingStateWatcher : ReaderLifecycle {
    fun onAddShelf(bookId: String)
    fun onPay(bookId: String)
}
