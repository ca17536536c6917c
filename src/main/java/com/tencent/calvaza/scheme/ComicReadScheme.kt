/*
 * Opens the comic reader at a given chapter; both hooks build the same ReaderFragmentActivity
 * Intent tagged OssSourceFrom.Scheme, but handleHasAccount also starts it and applies a slide
 * animation.
 */
package com.tencent.calvaza.scheme

import android.content.Context
import android.content.Intent

import com.tencent.calvaza.ReaderFragmentActivity
import com.tencent.calvaza.fragment.base.TransitionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.util.log.osslog.OssSourceFrom

class ComicReadScheme(context: Context,
                      fragment: CalvaZaFragment?,
                      type: TransitionType,
                      private val mBookId: String,
                      mChapterUid:Int,
                      promoteId:String)
    : Scheme(context, fragment,type) {
    /**
     * Initializers and init blocks run in declaration order, so Int.MIN_VALUE is always replaced
     * in init; there the bare name means the constructor parameter, hence this.
     */
    private var mChapterUid: Int = Int.MIN_VALUE

    init {
        mPromoteId = promoteId
        this.mChapterUid = mChapterUid
    }

    override fun handleHasAccount() {
        val intent = ReaderFragmentActivity.createIntentForComicReadingFromScheme(mContext, mBookId, mChapterUid, OssSourceFrom.Scheme)
        mContext.startActivity(intent)
        // Skipped when there is no fragment or it has no activity; the reader is still started
        // through mContext.
        mBaseFragment?.activity?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun intentWhenNoAccount(): Intent {
        return ReaderFragmentActivity.createIntentForComicReadingFromScheme(mContext, mBookId, mChapterUid, OssSourceFrom.Scheme)
    }
}
