/*
 * Handles a loaded chapter list by marking the fragment's list as loaded, then reloading the
 * reader cursor when needed.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.book.model.ChapterList

import rx.functions.Action1

class ComicFragmentChapterListListener(val fragment: ComicFragment) : Action1<ChapterList> {
    override fun call(it: ChapterList?) {
        // A null list is ignored, so the loaded flag stays unchanged.
        it?.run {
            fragment.isChapterListLoaded = true
            // Reload runs when the list has content or its paid state changed; an empty, unchanged
            // list skips it.
            if (!isContentEmpty() || isChapterPaidChanged) {
                fragment.bindObservable(fragment.mReaderCursor.reload(), ComicFragmentChapterReloadCompletion(this@ComicFragmentChapterListListener))
            }
        }
    }
}
