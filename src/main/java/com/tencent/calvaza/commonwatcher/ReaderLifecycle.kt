/*
 * Watcher contract pairing reader entry and exit callbacks, each given the Fragment and book id;
 * ReadingStateWatcher extends it.
 */
package com.tencent.calvaza.commonwatcher

import androidx.fragment.app.Fragment
import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface ReaderLifecycle : Watchers.Watcher {
    fun enterReader(fragment: Fragment, bookId: String)
    fun exitReader(fragment: Fragment, bookId: String)
}
