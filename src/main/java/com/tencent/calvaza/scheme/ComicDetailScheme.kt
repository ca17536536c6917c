/*
 * Routes a comic detail link two ways, both tagged BookDetailFrom.SCHEME and carrying the book and
 * promote ids: handleHasAccount delegates to ComicDetailFragment, and intentWhenNoAccount builds a
 * CalvaZaFragmentActivity Intent.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.comic.ComicDetailFragment
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

class ComicDetailScheme(context: Context,
                        mBaseFragment: CalvaZaFragment,
                        type: TransitionType,
                        private val mBookId: String,
                        promoteId: String) : Scheme(context, mBaseFragment,type) {
    /**
     * Runs after the Scheme constructor has finished, so code in that constructor still sees
     * mPromoteId before promoteId is stored.
     */
    init {
        mPromoteId = promoteId
    }

    override fun handleHasAccount() {
        ComicDetailFragment.handleSchemeJump(mContext, mBaseFragment, mBookId, mPromoteId, transitionType, BookDetailFrom.SCHEME)
    }

    override fun intentWhenNoAccount(): Intent {
        return CalvaZaFragmentActivity.createIntentForComicDetailFromScheme(mContext,mBookId,mPromoteId,BookDetailFrom.SCHEME)
    }
}
