/*
 * Declares the callbacks for books and lecture books added to or removed from the shelf. The
 * watcher is configured with backpressureDrop.
 */
package com.tencent.calvaza.shelfservice.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface AddShelfWatcher : Watchers.Watcher {
    fun onAddedShelf(bookIds: List<String>, lectureBookIds: List<String>)
    fun onRemoveShelf(bookIds: List<String>, lectureBookIds: List<String>)
}
