/*
 * Opens a book's detail target from a scheme, choosing the destination by book type.
 * handleHasAccount navigates directly, while intentWhenNoAccount returns an Intent for the caller
 * to launch. Both return early for articles and hand fiction to a ReadBookScheme built with the
 * same book id, type and promote id.
 */
package com.tencent.calvaza.scheme;

import android.content.Context;
import android.content.Intent;

import com.tencent.calvaza.CalvaZaFragmentActivity;
import com.tencent.calvaza.book.fragment.BookFrom;
import com.tencent.calvaza.bookDetail.fragment.MpBookDetailFragment;
import com.tencent.calvaza.book.BookHelper;
import com.tencent.calvaza.fragment.base.TransitionType;
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment;

public class BookDetailScheme extends Scheme {
    private final boolean isArticle;
    private final int type;
    private final String bookId;

    public BookDetailScheme(Context context, CalvaZaFragment baseFragment, TransitionType transitionType,
                            String bookId, String title, String cover, boolean showRating, boolean isArticle, String author, int type, final String promoteId) {
        super(context, baseFragment, transitionType);
        this.bookId = bookId;
        this.isArticle = isArticle;
        this.type = type;
        // A null promote id is stored as an empty string before it reaches ReadBookScheme.
        this.mPromoteId = promoteId != null ? promoteId : "";
    }

    @Override
    void handleHasAccount() {
        if(isArticle) {
            return;
        }
        // The two article types share one detail page; types matching no branch do nothing.
        if (type == BookHelper.BOOK_TYPE_KB_ARTICLE || type == BookHelper.BOOK_TYPE_MP_ARTICLE) {
            MpBookDetailFragment.handleSchemeJump(mContext, mBaseFragment, transitionType, bookId);
        } else if (type == BookHelper.BOOK_TYPE_FICTION) {
            new ReadBookScheme(mContext, mBaseFragment, bookId, type, "", -2147483646, -2147483646, BookFrom.Default, mPromoteId).handleHasAccount();
        } else if (type == BookHelper.BOOK_PENGUIN_VIDEO) {
            // nothing is opened for video books
        }

    }

    @Override
    Intent intentWhenNoAccount() {
        if(isArticle) {
            return null;
        }
        if (type == BookHelper.BOOK_TYPE_KB_ARTICLE || type == BookHelper.BOOK_TYPE_MP_ARTICLE) {
            return CalvaZaFragmentActivity.createIntentForOfficialBookDetail(mContext, bookId);
        } else if (type == BookHelper.BOOK_TYPE_FICTION) {
            // Fiction delegates intent building, so both account states reuse ReadBookScheme's
            // logic.
            return new ReadBookScheme(mContext, mBaseFragment, bookId, type, "", -2147483646, -2147483646, BookFrom.Default, mPromoteId).intentWhenNoAccount();
        } else if (type == BookHelper.BOOK_PENGUIN_VIDEO) {
            // Video books get the shelf intent here, while handleHasAccount opens nothing for
            // them.
            return CalvaZaFragmentActivity.createIntentForShelf(mContext);
        } else {
            return null;
        }

    }
}
