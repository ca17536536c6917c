package com.tencent.calvaza.book.watcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.BEHAVIOR)
interface ReaderWatcher : Watchers.Watcher {

    /**
     * Empty default bodies let implementers override only the callbacks they need.
     */
    fun relayout(loadExtra: Boolean) {}

    fun fullscreen(enable: Boolean) {}

    fun readerWindowFocus(focus: Boolean) {}

    /** The reader's share panel asked to share the current selection to a chat. */
    fun shareToChat() {}
}
