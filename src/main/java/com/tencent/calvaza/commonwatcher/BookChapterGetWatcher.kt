/*
 * Watcher contract whose callbacks all have empty default bodies, so implementers override only
 * those they need.
 */
package com.tencent.calvaza.commonwatcher

import moai.core.watcher.Watchers

@Watchers.Config(backpressureDrop = true)
interface BookChapterGetWatcher : Watchers.Watcher {

    fun onBookGet(bookId:String){}
    /**
     * chapterUid is an IntArray, so several chapter ids can arrive in one call, unlike
     * onChapterUnlock's single Int.
     */
    fun onChapterGet(bookId: String, chapterUid: IntArray){}
    fun onChapterUnlock(bookId: String, chapterUid: Int){}
    fun onShortTimeReadMayExpired(bookId: String){}
    fun onSyncReaderStatueInReader(bookId: String, checkCardChange: Boolean, oldCanRead: Boolean){}

}
