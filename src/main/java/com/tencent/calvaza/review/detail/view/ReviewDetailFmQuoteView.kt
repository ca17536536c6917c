/*
 * Shows what a review detail quotes when the quote is an audio column item. It shows either a card
 * with the quoted author's avatar and name, the audio title and the column name, or a tip saying
 * why the quote cannot be shown. render picks the card only when the quoted review exists,
 * refReviewId lacks the "delete_" prefix and the type is valid. Taps on the quote container, the
 * author and the book layout go to the ActionListener; author taps pass through
 * GuestOnClickWrapper first. The book layout is hidden in init, and render never shows it again.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.bindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView

class ReviewDetailFmQuoteView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : QMUILinearLayout(context, attributeSet) {

    /**
     * While null, every click on the quote, the author or the book is dropped.
     */
    var listener: ActionListener? = null

    /**
     * Replaced on each non-null render, even with null; the book layout click reads its book.
     */
    private var mRefReview: ReviewWithExtra? = null
    private val mQuoteReviewContainer: LinearLayout by bindAndSetOnClick(R.id.review_quote_container, View.OnClickListener {
        listener?.onClickReviewQuote()
    })

    private val mQuoteReviewAvatarAndNameCon: LinearLayout by bindView(R.id.review_quote_avatar_and_name_container)

    private val mQuoteReviewAvatarView: CircularImageView by bindView(R.id.review_quote_avatar)

    private val mQuoteReviewNameTv: ReviewUserActionTextView by bindView(R.id.review_quote_user_name)

    private val mQuoteReviewTipContainer: FrameLayout by bindView(R.id.review_quote_tip_container)

    private val mQuoteReviewTipTv: TextView by bindView(R.id.review_quote_tip_tv)

    private val mCoverView: BookCoverView by bindView(R.id.fm_cover)

    private val mTitleView: WRQQFaceView by bindView(R.id.fm_title)

    private val mInfoView: TextView by bindView(R.id.fm_info)

    private val mFMBox: LinearLayout by bindAndSetOnClick(R.id.fm_box, View.OnClickListener { })

    private val mBookLayout: ReviewDetailBookLayout by bindAndSetOnClick(R.id.book_layout, View.OnClickListener {
        val book = mRefReview?.book
        if (book != null) {
            listener?.onClickBookInfo(book)
        }
    })
    private val mSeparatorColor: Int
    private var mPaddingHor: Int

    interface ActionListener {
        fun gotoProfile(user: User)

        fun onClickBookInfo(book: Book)

        fun onClickReviewQuote()
    }

    init {
        // Inflating comes first so that the bound fields below find their views inside this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.review_detail_fm_quote_layout, this)
        // resolves the box so its click listener gets attached
        mFMBox
        mSeparatorColor = androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_separator)
        mPaddingHor = resources.getDimensionPixelSize(com.tencent.calvaza.aidl.R.dimen.content_padding_horizontal)
        // Top and bottom dividers have thickness 1 and no insets, in the separator color resolved
        // above; orientation 1 stacks the children vertically.
        updateTopDivider(0, 0, 1, mSeparatorColor)
        updateBottomDivider(0, 0, 1, mSeparatorColor)
        setOrientation(1)
        mCoverView.showCenterIcon(1, 0)
        // The cover always shows the FM icon drawable and never a per-review image.
        mCoverView.setBookCover(getContext().getDrawable(R.drawable.icon_global_button_fm))
        mBookLayout.setVisibility(8)
    }

    /**
     * A null argument does nothing and leaves every child and mRefReview as they were.
     */
    fun render(reviewWithExtra: ReviewWithExtra?, imageFetcher: ImageFetcher) {
        if (reviewWithExtra != null) {
            val refReview = reviewWithExtra.refReview
            mRefReview = refReview
            // Example: refReviewId "delete_art_9" fails the prefix test and falls through to the
            // article-deleted tip, even when refReview is present.
            if (refReview != null && !reviewWithExtra.refReviewId.startsWith("delete_")
                    && !SingleReviewService.isTypeInvalid(refReview.type)) {
                mQuoteReviewTipContainer.setVisibility(8)
                mQuoteReviewContainer.setVisibility(0)
                val quoteUser = refReview.author
                // One wrapped listener serves both the avatar and the name link; it re-checks the
                // author, so a tap on a review without one does nothing.
                val wrap = GuestOnClickWrapper.wrap(View.OnClickListener {
                    if (quoteUser != null) {
                        listener?.gotoProfile(quoteUser)
                    }
                })
                if (quoteUser != null) {
                    imageFetcher.getAvatar(quoteUser, AvatarTarget(mQuoteReviewAvatarView, Drawables.smallAvatar()))
                }
                mQuoteReviewAvatarView.setOnClickListener(wrap)
                ReviewUIHelper.displayReviewUserActionView(mQuoteReviewNameTv, refReview, null, true)
                // The listener removes itself on its first layout pass. Then, if the name wrapped
                // onto more than one line, it sets the avatar-and-name row's gravity to 48 (TOP)
                // so the avatar lines up with the first line.
                mQuoteReviewNameTv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        mQuoteReviewNameTv.removeOnLayoutChangeListener(this)
                        if (mQuoteReviewNameTv.getLineCount() > 1) {
                            mQuoteReviewAvatarAndNameCon.setGravity(48)
                        }
                    }
                })
                mQuoteReviewNameTv.setOnLink1ClickListener(wrap)
                val audioColumn = refReview.audioColumn
                if (audioColumn != null) {
                    mTitleView.setText(AudioUIHelper.getAudioTitle(reviewWithExtra, false))
                    mInfoView.setText(audioColumn.columnName)
                }
                // Returning here keeps the tip branch below from hiding the card just shown.
                return
            }
            mQuoteReviewTipContainer.setVisibility(0)
            mQuoteReviewContainer.setVisibility(8)
            val refReviewId = reviewWithExtra.refReviewId
            // Tips are chosen in order: the article-deletion prefix first, then an unsupported
            // type, and otherwise the generic deleted text, which also covers a missing refReview
            // with an ordinary id.
            if (refReviewId.startsWith("delete_art_")) {
                mQuoteReviewTipTv.setText(R.string.article_quote_delete_tip)
            } else if (refReview != null && SingleReviewService.isTypeInvalid(refReview.type)) {
                mQuoteReviewTipTv.setText(R.string.review_quote_not_support_tip)
            } else {
                mQuoteReviewTipTv.setText(R.string.review_quote_delete_tip)
            }
        }
    }
}
