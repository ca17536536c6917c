/*
 * A full-screen popup lists reviews in a SignaturePopupView and turns taps in it into dismissal,
 * likes or navigation callbacks. The init block wires the close button, blank-area taps in the
 * list and the adapter's callbacks once. setReviewList replaces the adapter's data wholesale, and
 * show reapplies the current theme each time the popup appears.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.view.View
import com.qmuiteam.qmui.widget.popup.QMUIFullScreenPopup
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.action.ReviewLikeAction
import com.tencent.calvaza.review.model.ReviewWithExtra

class ReaderAuthorSignatureReviewPopup(context: Context): QMUIFullScreenPopup(context), ReviewLikeAction {
    private val mPopup = SignaturePopupView(context)
    var onGotoReviewDetail: ((reviewWithExtra: ReviewWithExtra, isComment: Boolean) -> Unit)? = null
        private set

    fun setOnGotoReviewDetail(onGotoReviewDetail: ((reviewWithExtra: ReviewWithExtra, isComment: Boolean) -> Unit)?) {
        this.onGotoReviewDetail = onGotoReviewDetail
    }
    var onGotoProfile: ((user: User) -> Unit)? = null
        private set

    fun setOnGotoProfile(onGotoProfile: ((user: User) -> Unit)?) {
        this.onGotoProfile = onGotoProfile
    }

    init {
        mPopup.mRecyclerView.setOnBlankClick { dismiss() }
        mPopup.mCloseButton.setOnClickListener { dismiss() }

        val adapter = mPopup.mAdapter
        adapter.onClickAvatar = { onGotoProfile?.invoke(it) }
        adapter.onClickPraise = { like(it) }
        // Comment taps and review taps share one callback. The Boolean tells them apart: true for
        // a comment tap, false for a review tap.
        adapter.onClickComment = { onGotoReviewDetail?.invoke(it, true) }
        adapter.onClickReview = { onGotoReviewDetail?.invoke(it, false) }
    }

    fun setReviewList(reviewList: List<ReviewWithExtra>) {
        mPopup.mAdapter.data = reviewList
    }
    override fun show(parent: View?) {
        // The theme is applied after super.show on every call, so a theme change made while the
        // popup was hidden is picked up.
        super.show(parent)
        mPopup.updateTheme(ThemeManager.getInstance().currentThemeResId)
    }
}
