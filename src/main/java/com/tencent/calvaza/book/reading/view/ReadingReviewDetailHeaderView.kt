/*
 * Builds the header shown at the top of a review's detail page. It is a constraint layout with a
 * clickable book cover pinned top-right and a clickable avatar top-left. Two single-line text
 * views sit under the avatar and stop 8dp short of the cover. The views are created once in init.
 * render fills them from a ReviewWithExtra and keeps that review so the avatar click can find its
 * author later. Clicks go to the optional HeaderListener, so with a null listener they do nothing.
 */
package com.tencent.calvaza.book.reading.view

import android.content.Context
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.User
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.detail.view.BaseReviewDetailHeaderView
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.ui.getAvatar
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReadingReviewDetailHeaderView(
    context: Context,
    private val mHeaderListener: HeaderListener?
) : BaseReviewDetailHeaderView(context) {
    interface HeaderListener {
        fun gotoBookDetail()

        fun gotoProfile(user: User)
    }

    /**
     * Holds the last review passed to render, including null. The avatar click handler reads it at
     * click time instead of capturing the author when the view is built.
     */
    private var mReview: ReviewWithExtra? = null

    /**
     * These lateinit fields are all assigned inside init, so they are set before render can run.
     */
    private lateinit var bookCoverView: BookCoverView

    private lateinit var avatarView: CircularImageView

    private lateinit var nameTextView: TextView

    private lateinit var descTextView: TextView

    init {
        addView(
            _QMUIConstraintLayout(context).apply {
                bookCoverView = BookCoverView(context).apply {
                    // A generated id is needed because the text views' constraints refer to the
                    // cover and the avatar by id.
                    id = QMUIViewHelper.generateViewId()
                    setOnClickListener {
                        mHeaderListener?.gotoBookDetail()
                    }
                }.also {
                    // The 96x139dp cover sits 36dp from the parent's top and 24dp from its right.
                    // Its left edge bounds the width of both text views.
                    addView(it, ConstraintLayout.LayoutParams(context.dip(96), context.dip(139)).apply {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = context.dip(36)
                        rightMargin = context.dip(24)
                    })
                }
                avatarView = CircularImageView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    setOnClickListener {
                        // Before the first render, or after render(null), there is no author, so
                        // the click is ignored.
                        val author = mReview?.author ?: return@setOnClickListener
                        mHeaderListener?.gotoProfile(author)
                    }
                }.also {
                    addView(it, ConstraintLayout.LayoutParams(context.dip(56), context.dip(56)).apply {
                        leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                        leftMargin = context.dip(20)
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        topMargin = context.dip(36)
                    })
                }
                // This view must be created after avatarView and bookCoverView, because its
                // constraints read their ids. descTextView in turn needs nameTextView's id.
                nameTextView = EmojiconTextView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    textSize = 20f
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_0))
                    setTextStyle(4)
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.MIDDLE
                }.also {
                    // A MATCH_CONSTRAINT width spans from the avatar's left edge to 8dp left of
                    // the cover. On a narrow screen a long name is cut in the middle instead of
                    // running under the cover.
                    addView(it, ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        wrapContent
                    ).apply {
                        leftToLeft = avatarView.id
                        topToBottom = avatarView.id
                        topMargin = context.dip(17)
                        rightToLeft = bookCoverView.id
                        rightMargin = context.dip(8)
                    })
                }
                descTextView = WRTextView(context).apply {
                    id = QMUIViewHelper.generateViewId()
                    textSize = 12f
                    setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_5))
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.MIDDLE
                }.also {
                    addView(it, ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        wrapContent
                    ).apply {
                        leftToLeft = avatarView.id
                        topToBottom = nameTextView.id
                        topMargin = context.dip(6)
                        rightToLeft = bookCoverView.id
                        rightMargin = context.dip(8)
                    })
                }
            }, LinearLayout.LayoutParams(matchParent, wrapContent))
    }

    /**
     * Top padding is zero because the cover and the avatar already carry a 36dp top margin.
     */
    override fun paddingTop(): Int {
        return 0
    }

    override fun paddingBottom(): Int {
        return context.dip(28)
    }

    override fun render(review: ReviewWithExtra?) {
        mReview = review
        // A null review only clears mReview. The views keep whatever was rendered before.
        if (review == null) {
            return
        }
        val book = review.book
        val author = review.author
        bookCoverView.renderCover(book)
        WRImgLoader.getAvatar(context, author, Covers.Size.AvatarLarge)
                .into(avatarView, Drawables.largeAvatar())
        nameTextView.text = ServiceHolder.userHelper.getUserNameShowForMySelf(author)
        // The description is the book title set inside a fixed Chinese phrase with title marks.
        descTextView.text = "在读《${book.title}》"
    }
}
