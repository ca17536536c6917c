package com.tencent.calvaza.bookshelf.model

import moai.core.watcher.Watchers

/**
 * With backpressureDrop set, notifications that arrive faster than they are handled may be
 * dropped.
 */
@Watchers.Config(backpressureDrop = true)
interface AddShelfWatcher : Watchers.Watcher {
    /**
     * 添加到书架
     * @param bookIds 电子书书架
     * @param lectureBookIds 有声书货架
     */
    fun onAddedShelf(bookIds: List<String>, lectureBookIds: List<String>)
}
