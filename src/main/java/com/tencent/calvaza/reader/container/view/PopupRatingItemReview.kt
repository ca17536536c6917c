/*
 * Builds a rounded, dark review card: a header row (avatar, author name, optional rating text, a
 * flexible spacer, a friend label and a privacy icon), the review text, an empty extra-info
 * container and a bottom action bar inflated from a layout that holds the praise and comment
 * buttons. The constructor only assembles and styles views. render then fills them from a Review,
 * and renderPraise and renderComment can also be called alone to refresh the counters after a like
 * or comment changes. Comment-button taps are forwarded to actionListener, and isTouchOnBlack
 * tells a caller whether a touch missed every top-level child of the card.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.layout.QMUIPriorityLinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButtonDrawable
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.view.ReviewCommentItemView
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.dip
import org.jetbrains.anko.dimen
import org.jetbrains.anko.sp

/**
 * Property initializers run in declaration order before the init block, so every view and drawable
 * field below already exists when init wires them together.
 */
open class PopupRatingItemReview(context: Context) : _QMUILinearLayout(context), IPopupBlackHandler, PopItemView {

    val mAvartarView: CircularImageView = CircularImageView(context)
    val mContentTv: WRQQFaceView = WRQQFaceView(context)
    val mNameTv: WRQQFaceView = WRQQFaceView(context)
    lateinit var mRecommendView: TextView
    val mFriendMark = QMUIRoundButton(context)
    val mSecretView = AppCompatImageView(context)
    val paddingHor = context.dip(18)
    val moreInfoContainer = LinearLayout(context)
    /**
     * Views bound by id; init touches them only after inflating praise_comment_avarage_operator
     * into actionContainer, so keep any new access after that inflate.
     */
    override val praiseView: LinearLayout by bindView(R.id.review_detail_praise_btn_container)
    val praiseIcon: WRStateListImageView by bindView(R.id.review_detail_praise_img)
    /**
     * Initial text for the rating view, which starts hidden; render replaces it with a rating span
     * before making the view visible.
     */
    private val mRecommendText: String = " [review-span-rate]"
    /**
     * The vector drawable is mutated before tinting white so the tint stays on this copy; the
     * selected drawable is neither mutated nor tinted and keeps its own colors.
     */
    val normalDrawable : Drawable? = run {
        val drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_praise_normal)?.mutate()
        QMUIDrawableHelper.setDrawableTintColor(drawable, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        drawable
    }
    val selectDrawable : Drawable? = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_praise_selected)
    val praiseCountTv: TextView by bindView(R.id.review_detail_praise_tv)

    val commentContainer: LinearLayout by bindView(R.id.review_detail_comment_btn_container)
    val commentIcon: ImageView by bindView(R.id.review_detail_comment_icon)
    val comentDrawable : Drawable? = run {
        val drawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_comment)?.mutate()
        QMUIDrawableHelper.setDrawableTintColor(drawable, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        drawable
    }
    val commentCount: TextView by bindView(R.id.review_detail_comment_tv)

    var actionListener: ActionListener? = null

    /**
     * Created on first access when init sets the friend label background: white at alpha 12 out of
     * 255, with a corner radius that follows the view's bounds.
     */
    private val mFriendMaskDrawable by lazy {
        QMUIRoundButtonDrawable().also {
            it.setColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white), 12))
            it.setIsRadiusAdjustBounds(true)
        }
    }

    /**
     * Only onCommentClick is invoked in this class, from the comment container's click listener in
     * init.
     */
    interface ActionListener {
        fun onPraiseClick(view: PopupRatingItemReview)
        fun onCommentClick(view: PopupRatingItemReview)
        fun onTopCommentClick(view: PopupRatingItemReview, commentView: ReviewCommentItemView, comment: Comment)
        fun onAllCommentClick(view: PopupRatingItemReview)
    }

    /**
     * Declared without an initializer and assigned exactly once in init, as a Kotlin val must be.
     */
    val actionContainer : QMUILinearLayout

    init {
        radius = context.dip(16)
        setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.reader_review_bubble_normal))

        orientation = LinearLayout.VERTICAL

        // Avatar, rating text, friend label and privacy icon all get priority 3 in this row; the
        // name and the spacer use no priority setting.
        val contentContainer = QMUIPriorityLinearLayout(context)
        contentContainer.orientation = LinearLayout.HORIZONTAL
        contentContainer.setPadding(paddingHor, context.dip(18), paddingHor, 0)
        contentContainer.gravity = Gravity.CENTER_VERTICAL
        addView(contentContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        mAvartarView.scaleType = ImageView.ScaleType.CENTER_CROP
        val avatarSize = context.dimen(com.tencent.calvaza.qr.R.dimen.avatar_size_20)
        val avatarLayoutParams = QMUIPriorityLinearLayout.LayoutParams(avatarSize, avatarSize)
        avatarLayoutParams.rightMargin = context.dip(10)
        avatarLayoutParams.setPriority(3)
        contentContainer.addView(mAvartarView, avatarLayoutParams)

        mNameTv.setTextColor(ContextCompat.getColor(mNameTv.context, com.tencent.calvaza.qr.R.color.config_color_50_white))
        mNameTv.setSpecialDrawablePadding(mNameTv.context.dip(4))
        mNameTv.setTextSize(mNameTv.context.sp(15))
        mNameTv.setSingleLine(true)
        // Middle ellipsis keeps both ends of a long name visible, including anything render
        // appends after the name.
        mNameTv.setEllipsize(TextUtils.TruncateAt.MIDDLE)
        mNameTv.setTypeface(Typeface.DEFAULT_BOLD)
        contentContainer.addView(mNameTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        val recommendParams = QMUIPriorityLinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        recommendParams.leftMargin = context.dip(4)
        recommendParams.setPriority(3)
        mRecommendView = WRTextView(context).also { textView ->
            textView.textSize = 14f
            textView.setText(mRecommendText)
            textView.setSingleLine(true)
            textView.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_white))
            textView.visibility = View.GONE
            textView.layoutParams = recommendParams
        }
        contentContainer.addView(mRecommendView)

        val placeHolder = Space(context)
        // Zero width with weight 1 lets the spacer take all leftover width, pushing the friend
        // label and privacy icon to the right end of the row.
        val placeHolderParams = QMUIPriorityLinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
        contentContainer.addView(placeHolder, placeHolderParams)

        mFriendMark.text = "朋友点评"
        mFriendMark.textSize = 9f
        mFriendMark.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_75_white))
        mFriendMark.setPadding(mFriendMark.context.dip(9), 0, mFriendMark.context.dip(9), 0)
        mFriendMark.setBackground(mFriendMaskDrawable)
        mFriendMark.gravity = Gravity.CENTER
        val lpFriend = QMUIPriorityLinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, context.dip(20))
        lpFriend.leftMargin = context.dip(6)
        lpFriend.setPriority(3)
        contentContainer.addView(mFriendMark, lpFriend)


        // Sets a starting image for the privacy icon, which stays hidden until render picks the
        // private or followers icon.
        val secretDrawable = QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_privacy_idea_private)
        QMUIDrawableHelper.setDrawableTintColor(secretDrawable, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        mSecretView.setImageDrawable(secretDrawable)
        mSecretView.alpha = 0.5f
        mSecretView.visibility = View.GONE
        val lpSecret = QMUIPriorityLinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lpSecret.leftMargin = context.dip(6)
        lpSecret.setPriority(3)
        contentContainer.addView(mSecretView, lpSecret)

        mContentTv.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        mContentTv.setTextSize(mContentTv.context.sp(17))
        mContentTv.setLineSpace(mContentTv.context.dip(1.5f))
        mContentTv.setPadding(paddingHor, mContentTv.context.dip(11), paddingHor, mContentTv.context.dip(3))
        // Long reviews are capped at five lines and cut with an ellipsis at the end.
        mContentTv.setMaxLine(5)
        mContentTv.setEllipsize(TextUtils.TruncateAt.END)
        addView(mContentTv, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        // Added empty between the text and the action bar; nothing in this class puts views into
        // it.
        addView(moreInfoContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        actionContainer = QMUILinearLayout(context)
        actionContainer.orientation = LinearLayout.HORIZONTAL
        // Draws only a 1 px top divider, inset by the same horizontal padding as the content so it
        // lines up with the text edges.
        actionContainer.onlyShowTopDivider(paddingHor, paddingHor, 1, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_15_white))
        LayoutInflater.from(context).inflate(R.layout.praise_comment_avarage_operator, actionContainer)
        addView(actionContainer, LayoutParams(LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(context, 44)).apply { topMargin = context.dip(10) })
        // Supplies the normal and selected drawables; renderPraise later switches between them
        // through isSelected.
        praiseIcon.updateDrawable(normalDrawable, selectDrawable)
        commentIcon.setImageDrawable(comentDrawable)
        praiseCountTv.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        commentCount.setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
        // Only the comment container gets a listener here; no click handler is set on the praise
        // container in this class.
        commentContainer.setOnClickListener(OnClickListener {

            actionListener?.onCommentClick(this)
        })
    }

    /**
     * Always null for this card type.
     */
    override val commentBtnView: View?
        get() = null

    /**
     * With no author the method returns at once and changes no view, so a reused card keeps
     * whatever the previous review put into it.
     */
    override fun render(review: Review, showQuote: Boolean) {
        val author = review.author ?: return
        WRImgLoader.getAvatar(context, author.avatar).into(mAvartarView, com.tencent.calvaza.qr.R.drawable.avatar_default_small)
        val nameBuilder = StringBuilder().append(author.name)
        if (author.isV) {
            nameBuilder.append("[vf_mi]")
        }
        mNameTv.text = nameBuilder.trim()
        // Rating text appears only when both conditions hold; for example type 4 with star 0 hides
        // it, and so does any other type with star 5.
        if (review.type == 4 && review.star > 0) {
            mRecommendView.visibility = View.VISIBLE
            mRecommendView.text = WRUIUtil.makeNewRatingSpan(context, RatingDetail.starToLevel(review.star), context.dip(3), true)
        } else {
            mRecommendView.visibility = View.GONE
        }

        // Private status is checked first, so a review that is both private and a friendship
        // review shows the private icon, not the followers icon.
        val sigleReviewMark = review.isPrivate
        val friendMark = review.friendship
        if (sigleReviewMark) {
            mSecretView.visibility = View.VISIBLE
            mSecretView.setImageResource(R.drawable.icon_privacy_idea_private)
        } else if (friendMark) {
            mSecretView.visibility = View.VISIBLE
            mSecretView.setImageResource(R.drawable.icon_privacy_idea_followers)
        } else {
            mSecretView.visibility = View.GONE
        }


        // Only leading and trailing whitespace is removed; line breaks inside the text remain and
        // count toward the five-line limit.
        mContentTv.text = review.content?.trim()

        // Shown only when the author is followed and is not the logged-in account, so the label
        // never appears on the user's own reviews.
        mFriendMark.visibility = if (author.isFollowing && author.userVid != AccountManager.instance.currentLoginAccountVid) View.VISIBLE else View.GONE

        renderPraise(review)
        renderComment(review)
    }

    /**
     * A count of zero or less hides the number completely instead of showing 0; for example 3
     * comments shows "3".
     */
    fun renderComment(review: Review) {
        if (review.commentsCount > 0) {
            commentCount.visibility = View.VISIBLE
            commentCount.text = review.commentsCount.toString()
        } else {
            commentCount.visibility = View.GONE
        }
    }

    /**
     * Updates the like count, the icon's selected state and the count color together, so all three
     * always reflect the same isLike value.
     */
    fun renderPraise(review: Review) {
        if (review.likesCount > 0) {
            praiseCountTv.visibility = View.VISIBLE
            praiseCountTv.text = review.likesCount.toString()
        } else {
            praiseCountTv.visibility = View.GONE
        }
        praiseIcon.isSelected = review.isLike
        // A liked review shows its count in the praise red, otherwise white, which matches the
        // selected and normal icon drawables.
        praiseCountTv.setTextColor(if (review.isLike) ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.red_praise) else ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_white))
    }

    /**
     * Passes this card as the parent, so only its direct children are tested: the header row,
     * review text, extra-info container and action bar.
     */
    override fun isTouchOnBlack(ev: MotionEvent): Boolean {
        return isTouchOnBlack(this, ev)
    }

    // true when the touch point lies outside every child of the given parent
    private fun isTouchOnBlack(parent: ViewGroup, ev: MotionEvent): Boolean {
        // Walks from the last child to the first and returns false on the first hit; since any hit
        // ends the search, the order does not change the result.
        var index = parent.childCount - 1
        while (index >= 0) {
            val child = parent.getChildAt(index)
            val translationX = ViewCompat.getTranslationX(child)
            val translationY = ViewCompat.getTranslationY(child)
            // Edges are inclusive and only translation is added to the layout bounds; for example
            // a touch inside the 10 dp top margin above the action bar misses every child, so the
            // method returns true.
            if (ev.x >= child.left + translationX &&
                    ev.x <= child.right + translationX &&
                    ev.y >= child.top + translationY &&
                    ev.y <= child.bottom + translationY) {
                return false
            }
            index--
        }
        return true
    }

}
