/*
 * Declares a watcher asked to refresh one book's author flyleaf, configured with backpressureDrop.
 */
package com.tencent.calvaza.bookservice.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface BookAuthorFlyleafWatcher : Watchers.Watcher {
    fun refreshBookAuthorFlyleaf(bookId: String)
}
