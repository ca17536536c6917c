/*
 * Calls bookMarkCount with the given bid and markCount on the NoteWatcher obtained from
 * Watchers.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.reader.container.catalog.NoteWatcher
import moai.core.watcher.Watchers

internal fun initDeliverMarkCount(bid: String, markCount: Int) {
    Watchers.of(NoteWatcher::class.java).bookMarkCount(bid, markCount)
}
