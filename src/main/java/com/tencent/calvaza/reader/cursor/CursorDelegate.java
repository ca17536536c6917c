package com.tencent.calvaza.reader.cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.calvaza.reader.container.delegate.PageViewAction;
import com.tencent.calvaza.reader.container.extra.AutoRead;
import com.tencent.calvaza.reader.container.extra.BestBookMarkAction;
import com.tencent.calvaza.reader.container.extra.BookmarkAction;
import com.tencent.calvaza.reader.container.extra.ContentSearch;
import com.tencent.calvaza.reader.container.extra.KOLReviewAction;
import com.tencent.calvaza.reader.container.extra.LastPageAction;
import com.tencent.calvaza.reader.container.extra.MyReviewAction;
import com.tencent.calvaza.reader.container.extra.NoteAction;
import com.tencent.calvaza.reader.container.extra.RecommendAction;
import com.tencent.calvaza.reader.container.extra.ReferenceAction;
import com.tencent.calvaza.reader.container.extra.ReviewAction;
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer;
import com.tencent.calvaza.reader.domain.Page;
import com.tencent.calvaza.reader.plugin.underline.UnderlineAction;

/**
 * What the reader cursor asks of the screen that hosts it: the reader's feature handlers (any of
 * them may be absent, e.g. a cursor used in the background gets a do-nothing delegate), the page
 * container, the page after a given one, and a hook to refresh the book's info.
 */
public interface CursorDelegate {
    @Nullable
    AutoRead getAutoRead();

    @Nullable
    BestBookMarkAction getBestBookMarkAction();

    @Nullable
    BookmarkAction getBookmarkAction();

    @Nullable
    ContentSearch getContentSearch();

    @Nullable
    LastPageAction getLastPageAction();

    @Nullable
    MyReviewAction getMyReviewAction();

    @Nullable
    KOLReviewAction getKOLReviewAction();

    /** The page shown after page number {@code page}, null when none is laid out. */
    @Nullable
    Page getNextPage(int page);

    @Nullable
    NoteAction getNoteAction();

    @Nullable
    PageViewAction getPageViewAction();

    @Nullable
    RecommendAction getRecommendAction();

    @Nullable
    ReferenceAction getReferenceAction();

    @Nullable
    ReviewAction getReviewAction();

    @Nullable
    UnderlineAction getUnderlineAction();

    @NonNull
    BasePageContainer getViewContainer();

    void updateBookInfo();
}
