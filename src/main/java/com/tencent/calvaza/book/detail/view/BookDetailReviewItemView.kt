/*
 * Builds one vertical row for a book's review list: a header with avatar, user action text and
 * follow tag, then a title view, a content view and an operator bar with share, praise and comment
 * buttons. The constructor creates every child and wires all listeners once. render binds a
 * BookLightReadData to those children and must run before any tap has an effect, because every
 * callback first checks that mLightReadData is set. Taps, long presses and links all end in
 * ActionListener calls that carry the review and, for the operator buttons, the stored adapter
 * position. The title view reports its line count so that the title and content views share a
 * single line budget.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.a_2

import com.google.common.a.ai
import com.qmuiteam.qmui.c.o
import com.qmuiteam.qmui.c.r
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.calvaza.book.model.BookLightReadList
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.home.view.reviewitem.view.IReviewItemViewArea
import com.tencent.calvaza.home.view.reviewitem.view.ReviewItemOperatorView
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.view.RadiusBackgroundSpan
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.Drawables
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher

import org.jetbrains.anko.cb
import org.jetbrains.anko.cd
import org.jetbrains.anko.cg

import rx.subscriptions.CompositeSubscription

/**
 * The views are built once with their listeners, then refilled by render for each review, so
 * render must set every view's state and not rely on earlier calls.
 */
class BookDetailReviewItemView : _WRLinearLayout {
    private val mHeaderView: BookDetailReviewItemHeaderView
    private val mContentTitleView : WRQQFaceView
    internal val mContentView: WRQQFaceView
    private val mReviewItemOperatorView: BookDetailReviewItemOperatorView

    /**
     * Not set until render runs. Every listener checks isInitialized first, so taps that come
     * before the first render do nothing and cannot throw.
     */
    internal lateinit var mLightReadData : BookLightReadList.BookLightReadData
    internal val mActionListener : ActionListener
    /**
     * Stays -1 until render stores a position. It is passed unchanged to the share, praise and
     * comment callbacks.
     */
    internal var mAdapterPosition = -1
    /**
     * The title view keeps this limit, while the content view gets what the title leaves of it.
     * render also uses it to cap how many characters it keeps.
     */
    internal val contentMaxLine = 5

    constructor(context: Context, mUIConfig: ReviewUIConfig, mActionListener: ActionListener) : super(context) {
        this.mActionListener = mActionListener

        orientation = LinearLayout.VERTICAL
        cg.G(this, R.drawable.list_item_white_bg)
        setPadding(cd.F(context, R.dimen.book_light_read_padding_horizontal), cd.D(context, 20),
                cd.F(context, R.dimen.book_light_read_padding_horizontal), cd.D(context, 7))

        mHeaderView = BookDetailReviewItemHeaderView(context)
        addView(mHeaderView, LayoutParams(cb.Bc(), cb.Bd()).apply {
            bottomMargin = cd.D(context, 11)
        })

        // When a review has no title, render puts the formatted content into this view and hides
        // the content view.
        mContentTitleView = WRQQFaceView(ContextThemeWrapper(context, R.style.review_list_item_content), null, 0).apply {
            maxLine = contentMaxLine
            cg.G(this, R.drawable.s_list_item_bg_no_border_1)
            setMoreActionText("\u66f4\u591a")
            setMoreActionColor(a_2.o(context, R.color.config_color_link))
        }
        addView(mContentTitleView, ViewGroup.LayoutParams(cb.Bc(), cb.Bd()))


        mContentView = WRQQFaceView(ContextThemeWrapper(context, R.style.review_list_item_content), null, 0).apply {
            maxLine = contentMaxLine
            cg.G(this, R.drawable.s_list_item_bg_no_border_1)
            setMoreActionText("\u66f4\u591a")
            ellipsize = TextUtils.TruncateAt.END
            setMoreActionColor(a_2.o(context, R.color.config_color_link))
        }
        addView(mContentView, LayoutParams(cb.Bc(), cb.Bd()).apply {
            topMargin = cd.D(context, 3)
        })

        mContentTitleView.setListener(object : QMUIQQFaceView.b_2 {
            override fun onCalculateLinesChange(calculateLineCount: Int) {
                // The content view gets the lines the title did not use. A 2-line title leaves 3,
                // and a title of 5 or more lines leaves 0, since max keeps the value from going
                // negative.
                mContentView.maxLine = Math.max(contentMaxLine - calculateLineCount, 0)
            }

            override fun onMoreTextClick() {
                if (::mLightReadData.isInitialized) {
                    mActionListener.gotoReviewDetail(mLightReadData.reviewData, false, null)
                }
            }
        })
        // Line counts are ignored here, because nothing below the content view depends on them.
        // Its more-text tap opens the review detail in the same way as the title's.
        mContentView.setListener(object : QMUIQQFaceView.b_2 {

            override fun onCalculateLinesChange(calculateLineCount: Int) {

            }

            override fun onMoreTextClick() {
                if (::mLightReadData.isInitialized) {
                    mActionListener.gotoReviewDetail(mLightReadData.reviewData, false, null)
                }
            }
        })

        // The background is removed and the view made non-clickable, so the bar's empty space does
        // not respond as its own pressable area.
        mReviewItemOperatorView = BookDetailReviewItemOperatorView(context, mUIConfig).apply {
            background = null
            isClickable = false
        }

        addView(mReviewItemOperatorView, LayoutParams(cb.Bc(), cb.Bd()).apply {
            topMargin = cd.D(context, 3)
        })

        // One object serves both the header and the operator bar, and every handler reads the same
        // mLightReadData and mAdapterPosition.
        val headerActionListener = object : BookDetailReviewItemHeaderView.HeaderAreaListener, ReviewItemOperatorView.OperatorAreaListener {
            // The first user-action link follows the same path as an avatar tap and opens the
            // author's profile.
            override fun onClick1UserAction() {
                onClickAvatar()
            }

            override fun notifyPressStateChange(pressed: Boolean, owner: IReviewItemViewArea) {}

            override fun onClickAvatar() {
                if (::mLightReadData.isInitialized) {
                    mActionListener.gotoProfile(mLightReadData.reviewData.author)
                }
            }

            override fun onClick2UserAction() {}

            override fun onClickShareBtn() {
                if (::mLightReadData.isInitialized) {
                    mActionListener.onClickShareBtn(mLightReadData.reviewData, mAdapterPosition)
                }
            }

            override fun onReviewItemClick() {
                if (::mLightReadData.isInitialized) {
                    mActionListener.gotoReviewDetail(mLightReadData.reviewData, false, null)
                }
            }

            override fun onClickPraiseBtn() {
                if (::mLightReadData.isInitialized) {
                    mActionListener.onClickPraiseBtn(mLightReadData.reviewData, mAdapterPosition)
                }
            }

            override fun onClickCommentBtn(view: View) {
                if (::mLightReadData.isInitialized) {
                    mActionListener.onClickCommentBtn(mLightReadData.reviewData, mAdapterPosition)
                }
            }
        }
        mHeaderView.actionListener = headerActionListener

        mContentTitleView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                if (::mLightReadData.isInitialized) {
                    mActionListener.gotoReviewDetail(mLightReadData.reviewData, false, null)
                }
                return true
            }
        })
        mContentTitleView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // only the title view offers copying while it stands in for the hidden content
                if (mContentView.visibility != View.GONE) {
                    // Returning false leaves the long press unconsumed, so no copy dialog opens
                    // while the content view is showing.
                    return false
                }

                if (::mLightReadData.isInitialized) {
                    ReviewUIHelper.showCopyDialog(context, mLightReadData.reviewData.content)
                }
                return true
            }
        })
        mContentView.setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                if (::mLightReadData.isInitialized) {
                    mActionListener.gotoReviewDetail(mLightReadData.reviewData, false, null)
                }
                return false
            }
        })
        // The content view always offers to copy the review's content on a long press, whatever
        // the title view is doing.
        mContentView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (::mLightReadData.isInitialized) {
                    ReviewUIHelper.showCopyDialog(context, mLightReadData.reviewData.content)
                }
                return true
            }
        })

        mReviewItemOperatorView.setAreaListener(headerActionListener)
    }


    fun render(bookLightReadData: BookLightReadList.BookLightReadData, imageFetcher: ImageFetcher, compositeSubscription: CompositeSubscription, uiConfig: ReviewUIConfig, mAdapterPosition: Int) {
        // The data and position are stored before the null check. Callbacks can then reach them
        // even if the review turns out to be missing.
        mLightReadData = bookLightReadData
        this.mAdapterPosition = mAdapterPosition

        // With no review, the method returns before any child view is touched, so the children
        // keep whatever they showed before.
        val review = bookLightReadData.reviewData ?: return
        mHeaderView.render(review, imageFetcher, compositeSubscription, uiConfig)


        var formatReviewContent : CharSequence = ""
        if(!ai.isNullOrEmpty(review.content)){
            val content = review.content
            // The title view's maxLine is always contentMaxLine here, so 6 is passed. The returned
            // index is then capped at 500 characters. For example, an index of 800 keeps 500
            // characters, and an index of 120 keeps 120.
            val index = ReviewUIHelper.indexOfNewline(content, mContentTitleView.maxLine + 1)
            val charLeft = Math.min(index, contentMaxLine * 100)
            // The shortened text replaces review.content on the model itself. Any later read of
            // reviewData.content, including the copy dialogs, sees the shortened string.
            review.content = content.substring(0, Math.min(content.length, charLeft))
            // Tag and user links in the formatted text first call showDialogWhenGuest, and they
            // only navigate when that call returns false.
            formatReviewContent = ReviewUIHelper.formatReviewContent(review, context, {tagName ->
                if (!GuestOnClickWrapper.showDialogWhenGuest(context)) {
                    mActionListener.gotoTopic(tagName)
                }
            }, { userVid ->
                if (!GuestOnClickWrapper.showDialogWhenGuest(context)) {
                    mActionListener.gotoProfile(userVid)
                }
            })
        }

        var hasTitle = !TextUtils.isEmpty(review.title)
        var hasContent = !TextUtils.isEmpty(formatReviewContent)

        // There are four outcomes. With a title and content, each view shows its own text. With a
        // title only, the content view is hidden. With content only, the title view shows the
        // content. With neither, both views are hidden.
        if(hasTitle){
            mContentTitleView.visibility = View.VISIBLE
            mContentTitleView.text = review.title
            if(hasContent){
                mContentView.text = formatReviewContent
                mContentView.visibility = View.VISIBLE
            }else{
                mContentView.visibility = View.GONE
            }
        }else{
            if(hasContent){
                mContentTitleView.text = formatReviewContent
                mContentTitleView.visibility = View.VISIBLE
            }else{
                mContentTitleView.visibility = View.GONE
            }
            mContentView.visibility = View.GONE
        }
        // The operator bar is refreshed last, from the same review whose content may have just
        // been shortened.
        mReviewItemOperatorView.render(review)
    }


    /**
     * Every method has an empty default, so an implementer overrides only the actions it handles.
     */
    interface ActionListener {
        fun gotoTopic(topic: String) {}

        fun gotoReviewDetail(review: Review, showComment: Boolean, localCriticId: String?) {}

        fun gotoProfile(user: User) {}

        fun gotoProfile(userVid: Int) {}

        fun onClickShareBtn(review: Review, position: Int) {}

        fun onClickPraiseBtn(review: Review, position: Int) {}

        fun onClickCommentBtn(review: Review, position: Int) {}
    }


    class BookDetailReviewItemOperatorView(mContext: Context, mUIConfig: ReviewUIConfig) : ReviewItemOperatorView(mContext, mUIConfig) {

        fun render(review: Review) {
            val shareButton = mShareButton
            if (shareButton != null) {
                // Private reviews and friendship reviews have no share button at all.
                if (review.isPrivate || review.friendship) {
                    shareButton.visibility = View.GONE
                } else {
                    shareButton.visibility = View.VISIBLE
                    // Reference and repost counts are added together, so 3 plus 2 shows 5. A total
                    // of 0 shows a single space, and a repost picks the selected icon.
                    shareButton.text = o.a(true, mNumberIconSpace,
                            if (review.refCount + review.repostCount > 0) WRUIUtil.formatNumberToTenThousand(review.refCount + review.repostCount) else " ",
                            if (review.isReposted) mShareIconSelected else mShareIconNormal)
                    shareButton.setTextColor(
                            if (review.isReposted) a_2.o(context, R.color.review_detail_repost_select) else mNumberNormalTextColor)
                }

            }

            // The praise button is re-enabled on every render, so a disabled state cannot carry
            // over from another review.
            mPraiseButton.isEnabled = true

            // With likesCount 0 the label is a single space beside the icon. A liked review gets
            // the selected icon and the pink text color.
            mPraiseButton.text = o.a(true, mNumberIconSpace,
                    if (review.likesCount > 0) WRUIUtil.formatNumberToTenThousand(review.likesCount) else " ",
                    if (review.isLike) mPraiseIconSelected else mPraiseIconNormal)
            mPraiseButton.setTextColor(if (review.isLike) a_2.o(context, R.color.config_color_pink) else mNumberNormalTextColor)

            mCommentButton.text = o.a(true, mNumberIconSpace,
                    if (review.commentsCount > 0) WRUIUtil.formatNumberToTenThousand(review.commentsCount) else " ",
                    mCommentIcon)


            // The comment button moves to the right with icon padding when the share button is
            // visible. Otherwise it is centered with no padding.
            val hasShareButton = mShareButton != null && mShareButton?.visibility == View.VISIBLE
            mCommentButton.gravity = if(hasShareButton) Gravity.RIGHT else Gravity.CENTER_HORIZONTAL
            r.w(mCommentButton, if(hasShareButton) mIconContainerPaddingHor else 0)
        }
    }


    /**
     * A horizontal row with a fixed-size avatar, a weighted text view that takes the remaining
     * width, and a follow tag at the end.
     */
    class BookDetailReviewItemHeaderView(context: Context) : _WRLinearLayout(context) {

        /**
         * Null until the outer view assigns it. Until then, the avatar and link taps fall through
         * the safe calls without effect.
         */
        var actionListener: HeaderAreaListener? = null

        private val mAvatarView: CircularImageView
        private val mUserActionTextView: ReviewUserActionTextView
        private val mFollowTagView: WRTextView

        interface HeaderAreaListener {

            fun onClickAvatar() {}

            fun onClick1UserAction() {}

            fun onClick2UserAction() {}
        }

        init {
            orientation = LinearLayout.HORIZONTAL

            val avatarSize = resources.getDimensionPixelSize(R.dimen.avatar_size_20)
            mAvatarView = CircularImageView(ContextThemeWrapper(context, R.style.review_list_item_avatar)).apply {
                // Each tap goes through GuestOnClickWrapper.wrap before it reaches the listener.
                setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(v: View?): Boolean {
                        actionListener?.onClickAvatar()
                        return false
                    }
                }))
            }
            addView(mAvatarView, LayoutParams(avatarSize, avatarSize))

            mUserActionTextView = ReviewUserActionTextView(context).apply {
                cg.h(this, a_2.o(context, R.color.review_user_action_textColor))
                setLineSpacing(cd.D(context, 5).toFloat(), 1.0f)

                setOnLink1ClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(v: View?): Boolean {
                        actionListener?.onClick1UserAction()
                        return false
                    }
                }))


                setOnLink2ClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(v: View?): Boolean {
                        actionListener?.onClick2UserAction()
                        return false
                    }
                }))
            }
            // A width of 0 with weight 1 makes this text view fill the space the avatar and follow
            // tag leave.
            addView(mUserActionTextView, LayoutParams(0, cb.Bd()).apply {
                weight = 1f
                leftMargin = cd.D(context, 10)
            })


            mFollowTagView = WRTextView(context).apply {
                val ss = SpannableString(" [follow-tips]")
                // The span starts at index 1, so the leading space stays outside the rounded
                // background.
                ss.setSpan(RadiusBackgroundSpan.makeInstance(context, "\u670b\u53cb\u70b9\u8bc4"), 1, ss.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                text = ss
            }
            addView(mFollowTagView, LayoutParams(cb.Bd(), cb.Bd()))

        }


        fun render(review: Review, imageFetcher: ImageFetcher, subscription: CompositeSubscription, uiConfig: ReviewUIConfig) {
            val defaultAvatar = Drawables.mediumAvatar()
            // When the review has no usable vid but has book info, or when its type is 21, the
            // book cover is used in place of the author's avatar.
            val forceUseBookCover = ReviewUIHelper.emptyVidButExitsBookInfo(review) || review.type == 21
            val avatar = if (forceUseBookCover) {
                review.book?.cover
            } else {
                review?.author?.avatar

            }
            // The image load is added to the caller's subscription, so it ends whenever the caller
            // clears that subscription.
            subscription.add(
                    imageFetcher.getAvatar(avatar, AvatarTarget(mAvatarView, defaultAvatar))
            )
            ReviewUIHelper.displayReviewUserActionView(mUserActionTextView, review, uiConfig, true)

            val user = review.author
            // The tag is shown only when the author is someone the user follows, and it is hidden
            // again for any other author on re-render.
            mFollowTagView.visibility = if (user.isFollowing) View.VISIBLE else View.GONE
        }
    }
}
