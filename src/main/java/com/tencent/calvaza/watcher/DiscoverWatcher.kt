/*
 * Watcher callbacks that deliver a store search list and changed flags for bookstore and discover
 * updates.
 */
package com.tencent.calvaza.watcher

import com.tencent.calvaza.model.domain.StoreSearchList
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface DiscoverWatcher: Watchers.Watcher {
    fun updateSearchData(searchList: StoreSearchList)
    fun updateBookStore(changed:Boolean)
    fun updateDiscover(changed:Boolean)
}
