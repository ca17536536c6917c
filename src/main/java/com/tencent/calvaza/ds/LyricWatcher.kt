/*
 * Declares a watcher callback receiving a book id and optional lyric text.
 */
package com.tencent.calvaza.ds

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
public interface LyricWatcher : Watchers.Watcher {
    fun updateLyric(bookId: String, lyric: String?)
}
