/*
 * Builds one review row once in init, a header line of avatar, name and comment count above the
 * review text, and refills it on each render call. render keeps the review in a field, and every
 * click handler reads that field at tap time and passes it to listener. So a tap acts on the last
 * rendered review, and does nothing before the first render or while no listener is set. Text
 * colours come from updateTheme, run once in init with the current theme and again whenever the
 * caller switches theme.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.getAvatar

/**
 * One review on a comic chapter's review page: the author's avatar and name over the review text
 * (at most [MAX_CONTENT_LINES] lines). The avatar and name open the author's profile, the text
 * opens the review detail, and the comment count opens the comment editor for the review.
 */
class ComicReviewItemView(context: Context) : _WRLinearLayout(context) {

    /**
     * Implemented by the screen holding the rows; from this view onCommentClick always gets null
     * as the comment and the tapped count view as the anchor.
     */
    interface Listener {
        fun gotoProfile(user: User)
        fun gotoReviewDetail(reviewWithExtra: ReviewWithExtra)
        fun onCommentClick(review: ReviewWithExtra, comment: Comment?, reviewAnchor: View)
    }

    var listener: Listener? = null
    private var review: ReviewWithExtra? = null

    private val avatarView: AvatarView
    private val nameView: TextView
    private val contentView: TextView
    private val commentView: TextView

    init {
        orientation = LinearLayout.VERTICAL
        val paddingHor = h.a(context, R.dimen.comic_reader_review_inner_padding_hor)
        setPadding(paddingHor, h.b(context, 12), paddingHor, h.b(context, 12))

        val header = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        val avatarSize = h.a(context, R.dimen.avatar_size_small)
        avatarView = AvatarView(context).apply {
            setImageDrawable(Drawables.mediumAvatar())
        }
        header.addView(avatarView, LinearLayout.LayoutParams(avatarSize, avatarSize))
        nameView = TextView(context).apply {
            textSize = 14f
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        // Width 0 with weight 1 lets the name fill the room between avatar and count, so a long
        // name is cut with an ellipsis instead of pushing the count out of the header.
        header.addView(nameView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
            leftMargin = h.b(context, 8)
        })
        commentView = TextView(context).apply {
            textSize = 12f
            maxLines = 1
        }
        header.addView(commentView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(header, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        contentView = TextView(context).apply {
            textSize = 15f
            maxLines = MAX_CONTENT_LINES
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(contentView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = h.b(context, 8)
        })

        val profileClick = View.OnClickListener {
            review?.author?.let { user -> listener?.gotoProfile(user) }
        }
        avatarView.setOnClickListener(profileClick)
        nameView.setOnClickListener(profileClick)
        commentView.setOnClickListener { anchor ->
            review?.let { listener?.onCommentClick(it, null, anchor) }
        }
        // Set on the row itself, so a tap that no child with its own listener takes opens the
        // review detail.
        setOnClickListener {
            review?.let { listener?.gotoReviewDetail(it) }
        }
        updateTheme(ThemeManager.getInstance().currentThemeResId)
    }

    fun render(review: ReviewWithExtra) {
        this.review = review
        val author = review.author
        // Without an author the placeholder is set directly, so a row rendered again doesn't keep
        // the previous author's picture.
        if (author != null) {
            WRImgLoader.getAvatar(context, author).into(avatarView, Drawables.mediumAvatar())
        } else {
            avatarView.setImageDrawable(Drawables.mediumAvatar())
        }
        nameView.text = ServiceHolder.userHelper.getUserNameShowForMySelf(author)
        contentView.text = review.content ?: ""
        // Null or empty content hides the text view, and its top margin with it, so the row ends
        // at the header.
        contentView.visibility = if (review.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The count sits at the header's end; with no comments it still reads 0 so it can be
        // tapped to write the first one.
        commentView.text = resources.getString(R.string.comic_review_comment_count, review.commentsCount)
    }

    fun updateTheme(themeResId: Int) {
        val themeManager = ThemeManager.getInstance()
        // Each text takes its colour from the given theme, so a theme change needs only this call
        // and not a new render.
        nameView.setTextColor(themeManager.getColorInTheme(themeResId, 5))
        contentView.setTextColor(themeManager.getColorInTheme(themeResId, 16))
        commentView.setTextColor(themeManager.getColorInTheme(themeResId, 17))
    }

    companion object {
        /**
         * Longer reviews are cut at this many lines with an ellipsis at the end.
         */
        private const val MAX_CONTENT_LINES = 3
    }
}
