/*
 * Shows a review's like area: a like icon, avatars of likers whom the viewer follows or who are
 * the viewer, and a count label when some likers stay hidden. The constructor builds a fixed tree:
 * this padded frame holds a horizontal LikeContainerLayout, which holds the icon and a
 * QMUIFloatLayout that wraps avatars onto new rows. Each displayData call recycles the avatar
 * views into a pool, rebuilds the float layout for the new review, then sets icon alignment,
 * bottom padding, divider and corners by whether the review has comments. Avatar and label clicks
 * reach the listener given to setListener.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.common.collect.Lists
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUIFloatLayout
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui.base.Drawables
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import java.util.ArrayDeque
import rx.Subscription

/**
 * 笔记Item列表 赞
 *
 */
class ReviewItemLikeView(context: Context) : ReviewItemAreaFrameLayout(context) {
    var fromTimeline: Boolean = false
    private var mListener: ReviewLikeAreaListener? = null

    /**
     * Lazy, so mLikeAvatarSize (declared later) is read on first use in displayData, after init
     * has set it. One instance is reused across binds; removeAllViews detaches it before it is
     * re-added.
     */
    private val mAllLikeTv: TextView by lazy {
        TextView(context).apply {
            setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_gray_6))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.review_list_item_like_item_word_text_size))
            gravity = Gravity.CENTER
            layoutParams = ViewGroup.LayoutParams(wrapContent, mLikeAvatarSize)
            setOnClickListener {
                mListener?.onAllLikeClick()
            }
        }
    }

    /**
     * LIFO pool of AvatarViews taken from earlier binds, so rebinding does not build new views
     * each time.
     */
    private val mAvatarPool = ArrayDeque<AvatarView>()
    private val mAvatarDefaultDrawable: Drawable = Drawables.smallAvatar()
    /**
     * One handler shared by every avatar view; a click with a null user is dropped.
     */
    private val mAvatarHandler = object : AvatarView.AvatarHandler {
        override fun onAvatarClick(user: User?) {
            user?.let {
                mListener?.onAvatarClick(user)
            }
        }

        /** The image loader keeps no rx subscription, so there is nothing to hand back for cancelling. */
        override fun renderAvatar(targetView: ImageView, user: User?): Subscription? {
            // Only AvatarView targets get an image and a user; any other ImageView is left
            // untouched.
            if(targetView !is AvatarView){
                return null
            }
            WRImgLoader.getAvatar(this@ReviewItemLikeView.context, user)
                    .into(targetView, mAvatarDefaultDrawable)
            targetView.setUser(user)
            return null
        }
    }

    private val TAG = "ReviewItemLikeView"
    /**
     * These four sizes are resolved once in init and reused for every bind.
     */
    private val viewPaddingLeft: Int
    private val viewPaddingRight: Int
    private val viewPaddingBottom: Int
    private val mLikeAvatarSize: Int
    private val mContainer: LikeContainerLayout
    private val mLikeImageView: ImageView
    private val mAvatarContainer: QMUIFloatLayout

    init {
        viewPaddingLeft = resources.getDimensionPixelOffset(R.dimen.review_time_line_common_left_margin)
        viewPaddingRight = resources.getDimensionPixelOffset(R.dimen.review_list_item_padding_horizontal)
        viewPaddingBottom = resources.getDimensionPixelSize(R.dimen.review_list_item_padding_bottom)
        mLikeAvatarSize = resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.avatar_size_small)
        setBackgroundResource(R.drawable.s_review_list_item_bg)
        // Vertical padding is left at zero here; displayData sets the bottom padding per review.
        setPadding(viewPaddingLeft, 0, viewPaddingRight, 0)
        mContainer = LikeContainerLayout(context)
        mContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.review_quote_comment_background))
        mContainer.setPadding(resources.getDimensionPixelSize(R.dimen.review_like_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.review_list_item_like_container_padding_vertical),
                resources.getDimensionPixelSize(R.dimen.review_like_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.review_list_item_like_container_padding_vertical))
        addView(mContainer, ViewGroup.LayoutParams(matchParent, wrapContent))

        mLikeImageView = AppCompatImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageResource(R.drawable.icon_review_detail_praise_title)
        }
        val likeParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.TOP
            rightMargin = resources.getDimensionPixelSize(R.dimen.review_list_item_like_title_and_avatar_space)
        }
        mContainer.addView(mLikeImageView, likeParams)

        mAvatarContainer = QMUIFloatLayout(context).apply {
            setChildHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.review_list_item_like_item_space_horizontal))
            setChildVerticalSpacing(resources.getDimensionPixelSize(R.dimen.review_list_item_like_item_space_vertical))
        }
        // Zero width with weight 1 gives the avatars all width left after the icon, so the float
        // layout knows where to wrap.
        val avatarContainerParams = LinearLayout.LayoutParams(0, wrapContent).apply {
            weight = 1f
        }
        mContainer.addView(mAvatarContainer, avatarContainerParams)
    }

    private fun createAvatarView(): AvatarView = AvatarView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        layoutParams = ViewGroup.LayoutParams(mLikeAvatarSize, mLikeAvatarSize)
        setAvatarHandler(mAvatarHandler)
    }

    /**
     * Reuses the most recently pooled view when there is one, else builds a new one with the fixed
     * avatar size and shared handler.
     */
    private fun getMAvatarView(): AvatarView = if (mAvatarPool.isEmpty()) {
        createAvatarView()
    } else {
        mAvatarPool.pop()
    }

    /**
     * Pushes only AvatarView children; the count label is not pooled because it is a single lazy
     * instance.
     */
    private fun recycAvatarViews(avatarContainer: ViewGroup) {
        for (i in 0 until avatarContainer.childCount) {
            val child = avatarContainer.getChildAt(i)
            if (child is AvatarView) {
                mAvatarPool.push(child)
            }
        }
    }


    /**
     * 赞图标 + 赞列表 + 总赞数
     * 策略：
     *  1> 按赞时间先后顺序，展示赞内最先点击的赞的作者
     * @param review
     * @see Review
     */
    fun displayData(review: Review) {

        // Must run before removeAllViews, which empties the container; pooled views are then
        // detached, so adding them again does not fail on a view that still has a parent.
        recycAvatarViews(mAvatarContainer)
        mAvatarContainer.removeAllViews()

        // A zero or negative count hides the whole area and leaves the cleared container empty.
        if(review.likesCount > 0){

            visibility = View.VISIBLE
            // 先把最后取出来的 review.liked 数据调头
            val likedList: List<User>? = when (review.likes) {
                null -> {
                    null
                }
                else -> {
                    // Reversed so the earliest like comes first, as the doc comment above
                    // describes.
                    Lists.reverse(review.likes)
                }
            }
            val userList = mutableListOf<User>()

            if (likedList != null && likedList.isNotEmpty()) {
                // 仅显示关注对象和自己的赞
                for (user in likedList) {
                    // Likers who are neither followed nor the current account are counted but not
                    // drawn.
                    if (user.isFollowing || AccountManager.getInstance().isMySelf(user)) {
                        userList.add(user)
                    }
                }
            }
            for (user in userList) {
                val avatarView = getMAvatarView()
                avatarView.setUser(user)
                avatarView.renderAvatar()
                mAvatarContainer.addView(avatarView)
            }
            // The label appears only when some likes are not shown as avatars. Example: likesCount
            // 5 with 2 shown avatars gives "等5人赞"; with none shown, "5人赞"; with 5 of 5 shown, no
            // label.
            if (review.likesCount - userList.size > 0) {
                // The number is always the full likesCount, not the number of hidden likers.
                mAllLikeTv.text = String.format(if (userList.size > 0) "等%d人赞" else "%d人赞", review.likesCount)
                mAvatarContainer.addView(mAllLikeTv)
            }
            // Left padding separates the label from a preceding avatar; with no avatars the label
            // starts flush.
            mAllLikeTv.setPadding(if (userList.size > 0) resources.getDimensionPixelSize(R.dimen.review_list_item_like_count_view_padding_left) else 0, 0, 0, 0)

            (mLikeImageView.layoutParams as LinearLayout.LayoutParams).apply {
                // With avatars the icon sits at the top, 4dp down to line up with the first row;
                // with only a label it is centred.
                if (userList.isNotEmpty()) {
                    gravity = Gravity.TOP
                    topMargin =dip(4)
                } else {
                    gravity = Gravity.CENTER
                    topMargin = 0
                }
            }
            //赞区域处理
            if(review.getCommentsCount() > 0){
                mContainer.setNeedDrawBottomLine(true)
                QMUIViewHelper.setPaddingBottom(this, 0)
                mContainer.setRadius(getResources().getDimensionPixelOffset(R.dimen.review_time_line_common_radius), 3)
            }else{
                mContainer.setNeedDrawBottomLine(false)
                QMUIViewHelper.setPaddingBottom(this, viewPaddingBottom)
                mContainer.setRadius(getResources().getDimensionPixelOffset(R.dimen.review_time_line_common_radius), 0)
            }
        }else{
            // The pool keeps the recycled avatars for the next review that has likes.
            visibility = View.GONE
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        hashCode()
    }

    fun setListener(listener: ReviewLikeAreaListener?) {
        // The same listener is stored both for the base class and for the like-specific clicks
        // here.
        mCommonAreaListener = listener
        mListener = listener
    }

    /**
     * Both callbacks have empty defaults, so implementers override only what they need.
     */
    interface ReviewLikeAreaListener : ReviewItemAreaListener {
        fun onAllLikeClick() {

        }

        fun onAvatarClick(user: User) {

        }
    }

    /**
     * 自定义圆角外框涂层
     * 支持底部间隔边线
     */
    class LikeContainerLayout(context: Context) : QMUILinearLayout(context){
        private val mInsetHor: Int
        private val mBorderColor: Int

        init {
            orientation = LinearLayout.HORIZONTAL
            mInsetHor = resources.getDimensionPixelSize(R.dimen.review_like_padding_horizontal)
            mBorderColor = ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_separator_lighten)
        }

        fun setNeedDrawBottomLine(needDrawBottomLine: Boolean) {
            // The divider is inset on both sides by the container's horizontal padding; a height
            // of 0 hides it.
            onlyShowBottomDivider(mInsetHor, mInsetHor, if (needDrawBottomLine) 1 else 0, mBorderColor)
        }
    }

}
