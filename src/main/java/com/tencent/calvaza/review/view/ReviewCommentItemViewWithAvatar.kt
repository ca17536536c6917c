/*
 * Draws one comment or review row: an avatar on the left, a header with the author name, a
 * readable time and an optional pinned label, a like control at the top right, and the
 * reply-and-content text below. Each setData overload copies one model's fields into private state
 * and then calls render, which pushes that state into the child views. The Comment,
 * BookInventoryComment and Review overloads also feed the like view, and they return early when
 * the same item is bound again with an unchanged like state. Kotlin runs the child property
 * initializers before the init block, so init can add those children and constrain them to each
 * other.
 */
package com.tencent.calvaza.review.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUIPriorityLinearLayout
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import java.util.Date
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import org.jetbrains.anko.wrapContent

@SuppressLint("ViewConstructor")
open class ReviewCommentItemViewWithAvatar(context: Context,
                                           val paddingHor: Int = context.dimen(R.dimen.review_detail_comment_padding_horizontal),
                                           val shortVideoMode: Boolean = false): QMUIConstraintLayout(context) {
    companion object {

        /**
         * Adds the big avatar dimension to the row's top and bottom padding resources, giving a
         * height estimate without measuring a view.
         */
        fun getEstimatedHeight(context: Context): Int {
            return context.resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.avatar_size_big) +
                    context.resources.getDimensionPixelSize(R.dimen.review_detail_comment_padding_top) +
                    context.resources.getDimensionPixelSize(R.dimen.review_detail_comment_padding_bottom)
        }

    }

    /**
     * Already formatted for display; render prefixes it with " · ".
     */
    private var mTime: String = ""
    /**
     * Written by the Comment overload, which sets it from the comment's top time, and read by
     * render to show or hide commentTopTv.
     */
    private var mIsTop: Boolean = false
    /**
     * Identity of the last bound item, used by the setData overloads to skip rebinding the same
     * item.
     */
    private var mDataId: String? = null
    val avatarSize = context.resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.avatar_size_30)
    val avatarMarginRight = context.resources.getDimensionPixelSize(R.dimen.review_detail_comment_avatar_margin_right)

    private var mAuthorUser: User? = null
    private var mReplyUser: User? = null
    private var mContent: String? = null

    /**
     * Shows a placeholder avatar until render loads the author's image; clicks open the author's
     * profile only when an author is bound.
     */
    val avatarView: AvatarView = AvatarView(context).apply {
        id = QMUIViewHelper.generateViewId()
        setOnClickListener {
            mAuthorUser?.let { listener?.gotoProfile(it) }
        }
    }

    /**
     * Header row between the avatar and the like view, holding the name, the time and the pinned
     * label.
     */
    private val topInfoLayout = QMUIPriorityLinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        id = QMUIViewHelper.generateViewId()
        gravity = Gravity.CENTER_VERTICAL
    }

    /**
     * Colors depend on shortVideoMode, a constructor value, so the theme is fixed for the view's
     * lifetime.
     */
    private val authorNameTv = WRQQFaceView(context).apply {
        setTextColor(ContextCompat.getColor(context, if (shortVideoMode) com.tencent.calvaza.qr.R.color.config_color_60_white else com.tencent.calvaza.qr.R.color.config_color_gray_4))
        setTextSize(sp(12))
        setSingleLine(true)
        setEllipsize(TextUtils.TruncateAt.MIDDLE)
        setSpecialDrawablePadding(dip(2))
        setOnClickListener {
            mAuthorUser?.let { listener?.gotoProfile(it) }
        }
    }

    private val timeTv = WRQQFaceView(context).apply {
        setTextColor(ContextCompat.getColor(context, if (shortVideoMode) com.tencent.calvaza.qr.R.color.config_color_40_white else com.tencent.calvaza.qr.R.color.config_color_gray_6))
        setTextSize(sp(12))
        setSingleLine(true)
    }

    /**
     * Pill-shaped label with a fixed text, shown only while mIsTop is true.
     */
    private val commentTopTv = WRTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, if (shortVideoMode) com.tencent.calvaza.qr.R.color.config_color_75_white else com.tencent.calvaza.qr.R.color.config_color_gray_4))
        textSize = 9f
        background = QMUIRoundButtonDrawable().apply {
            setIsRadiusAdjustBounds(true)
            setBgData(ColorStateList.valueOf(ContextCompat.getColor(context, if (shortVideoMode) com.tencent.calvaza.qr.R.color.config_color_10_white else com.tencent.calvaza.qr.R.color.app_bg_lighten)))
        }
        val left = dip(8)
        val right = dip(2)
        val top = dip(1)
        val bottom = dip(3)
        setPadding(left, top, left, bottom)
        text = "置顶"
    }

    private val commentLikeView = ReviewCommentLikeView(context, shortVideoMode).apply {
        id = QMUIViewHelper.generateViewId()
    }
    private val contentTextView = ReviewCommentItemReplyAndContentTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * Binds raw values with no identity check and no like data, so every call renders again.
     */
    fun setData(authorUser: User,
                content: String,
                replyUser: User,
                createTime: Date, style: ReviewCommentItemReplyAndContentTextView.STYLE = ReviewCommentItemReplyAndContentTextView.STYLE.STYLE_2) {
        mAuthorUser = authorUser
        mContent = content
        mReplyUser = replyUser
        mTime = DateUtil.getReadableFormat(createTime)
        render(style)
    }

    /**
     * Reads only the private fields, so each setData overload must assign them all before calling
     * this.
     */
    private fun render(style: ReviewCommentItemReplyAndContentTextView.STYLE) {
        // The avatar image loads only when an author is set; otherwise the previous drawable
        // stays.
        mAuthorUser?.let {
            WRImgLoader.getAvatar(context, it).into(avatarView, Drawables.mediumAvatar())
        }
        // A fixed tag is appended to the display name when the author's isV flag is true.
        authorNameTv.text = ServiceHolder.userHelper.getUserNameShowForMySelf(mAuthorUser) + if (mAuthorUser?.isV == true) {
            "[vf_sm]"
        } else {
            ""
        }
        timeTv.text = " · $mTime"
        commentTopTv.visibility = if (mIsTop) View.VISIBLE else View.GONE
        // Null content becomes an empty string, so the text view always receives a non-null value.
        contentTextView.setData(mReplyUser, mContent ?: "", style)
        commentLikeView.renderLike()
    }

    /**
     * Lazy, so the color is resolved once, on the first divider call.
     */
    private val separatorColor by lazy {
        if (shortVideoMode) {
            ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.short_video_panel_divider_color)
        } else {
            ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_lighten)
        }
    }

    /**
     * With show false, zero insets and zero thickness hide the divider. Otherwise the line is 1px
     * thick and either spans paddingHor to paddingHor, or starts where the text column starts. For
     * example, avatarSize 90, paddingHor 48 and avatarMarginRight 30 give a left inset of 168.
     */
    fun showDividerBottom(show: Boolean, throughout: Boolean) {
        if (!show)
            onlyShowBottomDivider(0, 0, 0, separatorColor)
        else if (throughout)
            onlyShowBottomDivider(paddingHor, paddingHor, 1, separatorColor)
        else
            onlyShowBottomDivider(avatarSize + paddingHor + avatarMarginRight, paddingHor, 1, separatorColor)
    }

    /**
     * Same insets as showDividerBottom, applied to the top edge.
     */
    fun showDividerTop(show: Boolean, throughout: Boolean) {
        if (!show)
            onlyShowTopDivider(0, 0, 0, separatorColor)
        else if (throughout)
            onlyShowTopDivider(paddingHor, paddingHor, 1, separatorColor)
        else
            onlyShowTopDivider(avatarSize + paddingHor + avatarMarginRight, paddingHor, 1, separatorColor)
    }

    /**
     * The null check makes the first bind always render. Later binds return early only when the id
     * matches and the like view reports the same id, count and liked state.
     */
    fun setData(comment: BookInventoryComment, style: ReviewCommentItemReplyAndContentTextView.STYLE = ReviewCommentItemReplyAndContentTextView.STYLE.STYLE_2) {
        if (mDataId != null && mDataId == comment.commentId && commentLikeView.checkSameData(comment.commentId, comment.likesCount, comment.isLike)) {
            return
        }
        mDataId = comment.commentId
        mAuthorUser = comment.author
        mContent = comment.content
        mReplyUser = comment.replyUser
        mTime = DateUtil.getReadableFormat(comment.createTime)
        commentLikeView.setData(comment.commentId, comment.likesCount, comment.isLike)
        render(style)
    }

    fun setData(comment: Comment, style: ReviewCommentItemReplyAndContentTextView.STYLE = ReviewCommentItemReplyAndContentTextView.STYLE.STYLE_2) {
        // A null commentId is stored as null, so the next call never takes the early return.
        if (mDataId != null && mDataId == comment.commentId && commentLikeView.checkSameData(comment.commentId ?: "", comment.likesCount, comment.isLike)) {
            return
        }
        mDataId = comment.commentId
        // A missing top time counts as 0, so the pinned label stays hidden.
        mIsTop = (comment.top?.time ?: 0L) > 0L
        mAuthorUser = comment.author
        mContent = UIUtil.formatParagraphString(comment.content, false)
        mReplyUser = comment.replyUser
        mTime = DateUtil.getReadableFormat(comment.createTime)
        // Reward comments put a string resource before the formatted time.
        if (comment.isReward) {
            mTime = resources.getString(R.string.reward_comment_tips) + mTime
        }
        commentLikeView.setData(comment.commentId ?: "", comment.likesCount, comment.isLike)
        // In short-video mode, the caller's style is replaced here, in this overload only.
        val style1 = if (shortVideoMode) ReviewCommentItemReplyAndContentTextView.STYLE.STYLE_SHORT_VIDEO else style
        render(style1)
    }

    fun setData(review: Review, style: ReviewCommentItemReplyAndContentTextView.STYLE = ReviewCommentItemReplyAndContentTextView.STYLE.STYLE_2) {
        if (mDataId != null && mDataId == review.reviewId && commentLikeView.checkSameData(review.reviewId, review.likesCount, review.isLike)) {
            return
        }
        mDataId = review.reviewId
        mAuthorUser = review.author
        mContent = UIUtil.formatParagraphString(review.content, false)
        // Reviews have no reply target, so the reply user is cleared from any earlier bind.
        mReplyUser = null
        mTime = DateUtil.getReadableFormat(review.createTime)
        commentLikeView.setData(review.reviewId, review.likesCount, review.isLike)
        render(style)
    }

    init {
        background = if (shortVideoMode) {
            ContextCompat.getDrawable(context, R.drawable.s_short_video_panel_list_item_bg)
        } else {
            QMUIResHelper.getAttrDrawable(context, com.tencent.qbar.R.attr.qmui_skin_support_s_list_item_bg_2)
        }
        val padding = context.dimen(R.dimen.review_detail_comment_padding_top)
        // Right padding is 0 because the like view supplies its own horizontal padding and sits at
        // the far right edge.
        setPadding(paddingHor, padding, 0, context.dimen(R.dimen.review_detail_comment_padding_bottom))

        avatarView.setImageDrawable(Drawables.mediumAvatar())
        addView(avatarView, ConstraintLayout.LayoutParams(avatarSize, avatarSize).apply {
            topMargin = dip(6)
            topToTop = PARENT_ID
            leftToLeft = PARENT_ID
        })
        val commentLayoutPadding = dip(5)
        commentLikeView.setPadding(paddingHor, commentLayoutPadding, paddingHor, commentLayoutPadding)
        addView(commentLikeView, ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            rightToRight = PARENT_ID
            topToTop = PARENT_ID
        })
        // A width of 0 lets the header stretch between the avatar and the like view, so long names
        // shrink instead of overlapping the like control.
        addView(topInfoLayout, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            topToTop = PARENT_ID
            leftToRight = avatarView.id
            rightToLeft = commentLikeView.id
            leftMargin = avatarMarginRight
            topMargin = dip(3)
        })
        topInfoLayout.addView(authorNameTv, QMUIPriorityLinearLayout.LayoutParams(wrapContent, wrapContent))
        // The time and the pinned label get priority 3 while the name keeps the default. The
        // layout's priority rules then decide which child gives up width, and the name ellipsizes
        // in the middle.
        topInfoLayout.addView(timeTv, QMUIPriorityLinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            priority = 3
        })
        topInfoLayout.addView(commentTopTv, QMUIPriorityLinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            priority = 3
            leftMargin = dip(4)
        })
        // Left-aligned to the header rather than the avatar, so the content lines up with the
        // author name. The right margin stands in for the padding the row leaves out.
        addView(contentTextView, ConstraintLayout.LayoutParams(0, wrapContent).apply {
            topToBottom = topInfoLayout.id
            leftToLeft = topInfoLayout.id
            rightToRight = PARENT_ID
            rightMargin = paddingHor
            topMargin = dip(8)
        })
    }

    /**
     * Declared after init, so it starts as null until a caller assigns it. The setter forwards the
     * same object to the content and like views, so one listener handles profile, reply and like
     * actions.
     */
    var listener: ActionListener? = null
        set(value) {
            field = value
            contentTextView.listener = value
            commentLikeView.listener = value
        }

    /**
     * Combines both child listener contracts, which is why a single object can be passed down to
     * both views.
     */
    interface ActionListener : ReviewCommentItemReplyAndContentTextView.ActionListener, ReviewCommentLikeView.ActionListener
}
