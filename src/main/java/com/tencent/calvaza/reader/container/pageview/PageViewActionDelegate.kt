/*
 * Combines the reader's action interfaces, plus the review-writing listener from the action frame,
 * into one abstract type that a page view holds as its handler. Its two navigation hooks have
 * empty open bodies, so subclasses override only the ones they need.
 */
package com.tencent.calvaza.reader.container.pageview

import com.tencent.calvaza.reader.container.delegate.AbstractReaderAction
import com.tencent.calvaza.reader.container.delegate.AutoReadAction
import com.tencent.calvaza.reader.container.delegate.BookFootAction
import com.tencent.calvaza.reader.container.delegate.FollowAction
import com.tencent.calvaza.reader.container.delegate.PageViewAction
import com.tencent.calvaza.reader.container.delegate.PayAction
import com.tencent.calvaza.reader.container.delegate.ReviewAction
import com.tencent.calvaza.reader.container.delegate.SearchAction
import com.tencent.calvaza.reader.container.delegate.SelectionAction
import com.tencent.calvaza.reader.container.delegate.ShelfAction
import com.tencent.calvaza.reader.container.delegate.TTSAction
import com.tencent.calvaza.reader.container.delegate.TagAction
import com.tencent.calvaza.reader.container.delegate.TranslateAction
import com.tencent.calvaza.reader.container.delegate.ViewAction
import com.tencent.calvaza.reader.container.view.ReaderActionFrame

/**
 * Because the class is abstract, interface members without default bodies are left to concrete
 * subclasses. A page view reaches all of them through its single actionHandler.
 */
abstract class PageViewActionDelegate
    : AbstractReaderAction,
        ShelfAction,
        PayAction,
        ReviewAction,
        TagAction,
        SearchAction,
        SelectionAction,
        ViewAction,
        PageViewAction,
        FollowAction,
        ReaderActionFrame.OnWriteReviewListener,
        BookFootAction,
        TranslateAction,
        AutoReadAction,
        TTSAction {

    /** Opens the friends reading this book; the reader screen does it. */
    open fun gotoFriendReading() {
    }

    /** Opens who is reading the book today; the reader screen does it. */
    open fun gotoReadingToday(bookId: String) {
    }
}
