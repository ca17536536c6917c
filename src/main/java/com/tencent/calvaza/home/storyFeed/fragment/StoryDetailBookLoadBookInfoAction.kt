/*
 * Book-load callback that ignores the book and posts work to the main thread with an argument of
 * 10; that work shows the TTS button only if the top controller has finished loading.
 */
package com.tencent.calvaza.home.storyFeed.fragment

import com.tencent.calvaza.model.domain.Book

import rx.functions.Action1

private class StoryDetailBookLoadBookInfoAction<T>(private val fragment: StoryDetailBookFragment) : Action1<Book> {
    override fun call(book: Book) {
        fragment.runOnMainThread({
            if (fragment.isTopControllerLoadFinished) {
                fragment.showTTSButton()
            }
        }, 10)
    }
}
