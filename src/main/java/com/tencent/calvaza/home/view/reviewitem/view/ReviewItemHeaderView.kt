/*
 * Renders the header of one review item in a list: an optional repost or like line, then a row
 * with an avatar, a user-action text, a delete link, a publish time and a privacy icon. The
 * constructor builds the view tree once, and render fills and shows or hides its parts for each
 * ReviewWithExtra it is given. Clicks on the avatar, the action text's first link and the delete
 * link are passed to actionListener, which may be null. render also resizes the avatar through
 * setAvatarSize, so the same view can switch between a full avatar and a small repost or like
 * icon.
 */
package com.tencent.calvaza.home.view.reviewitem.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.weread.qr.R
import com.tencent.calvaza.review.ReviewUIHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.view.ReviewUserActionTextView
import com.tencent.calvaza.review.view.item.ReviewUIConfig
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.DateUtil

import java.util.Date

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 *  点评列表的头部：转发/点赞信息、头像、用户行为、删除、发表时间、秘密信息
 */
@Suppress("LeakingThis")
@StabilityInferred(parameters = 0)
open class ReviewItemHeaderView : _QMUILinearLayout {

    /**
     * Every callback has an empty default body, so an implementer overrides only the clicks it
     * needs.
     */
    interface HeaderAreaListener {
        fun onClickAvatar() {}
        fun onClick1UserAction() {}
        fun onClickDelete() {}
    }

    protected lateinit var mAvatarView: CircularImageView

    protected lateinit var mUserActionTextView : ReviewUserActionTextView
    protected lateinit var mDelTextView: TextView
    protected lateinit var mTimeTextView: TextView
    protected lateinit var mSecretView: ImageView

    /**
     * Read when a click happens, not when the view is built, so it can be set or replaced after
     * construction.
     */
    var actionListener: HeaderAreaListener? = null

    /**
     * The private fields declared at the end of the class are initialized before this secondary
     * constructor body runs, so the sizes, colors and margins used here are ready.
     */
    constructor(context: Context) : super(context) {
        orientation = LinearLayout.VERTICAL

        //转发信息
        mRepostInfoTv = ankoView({ EmojiconTextView(it) }, 0) {
            textSize = mRepostTextSize
            textColor = mRepostActionColor
            compoundDrawablePadding = mRepostDrawablePadding
            gravity = Gravity.CENTER_VERTICAL
            visibility = View.GONE
            // The 4dp left inset sits inside the text view; mRepostLeftMargin moves the whole
            // line.
            val paddingLeft = context.dip(4)
            setPadding(paddingLeft, 0, 0, 0)
        }.lparams(matchParent, wrapContent) {
            bottomMargin = mRepostBottomMargin
            leftMargin = mRepostLeftMargin
        }

        // Holds the avatar, action text, delete link, time and privacy icon in one horizontal row,
        // so render can hide them together.
        mHeaderContainer = linearLayout {
            orientation = LinearLayout.HORIZONTAL

            //头像
            mAvatarView = ankoView({ CircularImageView(ContextThemeWrapper(it, com.tencent.calvaza.eink.R.style.review_list_item_avatar)) }, 0) {
                // The click is forwarded only if a listener is set at that moment.
                setOnClickListener(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(v: View?) = false.also { actionListener?.onClickAvatar() }
                })
            }.lparams(avatarSize, avatarSize)

            //用户行为文本信息
            mUserActionTextView = ankoView({ ReviewUserActionTextView(it) }, 0) {
                setTextColor(ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.review_user_action_textColor))
                setLineSpacing(dip(5).toFloat(), 1.0f)
                setOnLink1ClickListener(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(v: View?) = false.also { actionListener?.onClick1UserAction() }
                })
            }.lparams(width = 0, height = wrapContent) {
                // Zero width with weight 1 lets the action text take the space the fixed-size
                // items leave, pushing the delete link and time to the right edge.
                weight = 1.0f
                //和左侧distance大点
                leftMargin = dip(10)
            }

            //删除按钮
            mDelTextView = textView {
                // Hidden until render finds that the review belongs to the current account.
                visibility = View.GONE
                textSize = 12f
                text = resources.getString(com.tencent.calvaza.eink.R.string.delete)
                setTextColor(ContextCompat.getColor(context, R.color.config_color_link))
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener(object : AntiTrembleClickListener() {
                    override fun onAntiTrembleClick(v: View?) = false.also { actionListener?.onClickDelete() }
                })
                setPadding(dip(6), 0, dip(10), 0)
            }.lparams(wrapContent, matchParent)

            //发表时间
            mTimeTextView = textView {
                textSize = 12f
                setTextColor(ContextCompat.getColor(context, R.color.config_color_gray_6))
            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.CENTER_VERTICAL
            }

            //秘密信息icon
            mSecretView = ankoView({ AppCompatImageView(it) }, 0) { }.lparams(width = wrapContent, height = wrapContent) {
                leftMargin = dip(8)
                gravity = Gravity.CENTER_VERTICAL
            }
        }.lparams(matchParent, wrapContent) { }
    }

    /**
     * Chapter-info reviews take an early path that shows only an icon and the action text; all
     * other reviews get the repost line check and then the full or hidden header row.
     */
    fun render(review: ReviewWithExtra, uiConfig: ReviewUIConfig) {
        // Types 16 and 18 are grouped as article reviews; together with type 23 they hide the
        // header row below.
        val isArticleReview = review.type == 18 || review.type == 16
        // A missing time counts as the epoch, and ties go to repost. For example, with both times
        // null, both become Date(0) and the repost side is chosen.
        val effectRepost = (review.repostTime ?: Date(0)) >= (review.likeTime ?: Date(0))
        // The names shown in the repost line come from the same list that effectRepost picks.
        val effectUserList = if(effectRepost) review.repostBy else review.likes

        val hasRepostOrLikeInfo = ReviewUIHelper.hasRepostOrLikeUser(review, uiConfig)

        // In this path the avatar slot shows the repost or praise icon at repostSize with no
        // border, and time, delete and privacy are hidden before returning.
        if(ReviewUIHelper.isChapterInfoReview(review)){
            mRepostInfoTv.visibility = View.GONE
            ReviewUIHelper.displayReviewUserActionView(mUserActionTextView, review, uiConfig, false, true)
            mAvatarView.setImageDrawable(if(effectRepost) mRepostDrawable else mPraiseDrawable)
            mAvatarView.borderWidth = 0
            setAvatarSize(repostSize)

            mTimeTextView.visibility = View.GONE
            mDelTextView.visibility = View.GONE
            mSecretView.visibility = View.GONE
            return
        }else{
            // A like is shown only if it happened at or after the review was created; a newer
            // repost is always shown when there is repost or like info.
            if(hasRepostOrLikeInfo && (effectRepost || !effectRepost && review.likeTime >= review.createTime)) {
                // The leading icon matches the list chosen by effectRepost.
                mRepostInfoTv.setCompoundDrawablesWithIntrinsicBounds(if(effectRepost) mRepostDrawable else mPraiseDrawable, null, null, null)
                mRepostInfoTv.text = ReviewUIHelper.getInfoFromUserList(effectUserList, 2, mRepostNameColor, ReviewUIHelper.getUserActionString(context,
                                review, true, false))
                mRepostInfoTv.visibility = View.VISIBLE
                // repostIsShow is updated only on this path, not in the chapter-info branch.
                repostIsShow = true
            } else {
                mRepostInfoTv.visibility = View.GONE
                repostIsShow = false
            }
        }
        // For these types the avatar, time, delete and privacy settings below are skipped and keep
        // their previous values.
        if (isArticleReview || review.type == 23){
            mHeaderContainer.visibility = View.GONE
        } else {
            mHeaderContainer.visibility = View.VISIBLE

            val avatarUrl: String?
            val placeholder: Drawable?

            when {
                isArticleReview -> {
                    avatarUrl = review.mpInfo.avatar
                    placeholder =
                        ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_article)
                }

                review.type == 23 -> {
                    avatarUrl = review.videoInfo.mediaIcon
                    placeholder = Drawables.mediumAvatar()
                }

                // Type 20 takes its avatar from senseExtra and yields a null URL when that is
                // absent.
                review.type == 20 -> {
                    avatarUrl = review.senseExtra?.avatar
                    placeholder = Drawables.mediumAvatar()
                }

                // Uses the book cover as the avatar when the helper reports this case.
                ReviewUIHelper.emptyVidButExitsBookInfo(review) -> {
                    avatarUrl = review.book?.cover
                    placeholder = Drawables.mediumAvatar()
                }

                else -> {
                    avatarUrl = review.author?.avatar
                    placeholder = Drawables.mediumAvatar()
                }
            }

            // The placeholder picked in the branch above is passed along with the URL, which may
            // be null.
            WRImgLoader.getAvatar(context, avatarUrl)
                .into(mAvatarView, placeholder)
            // Restores the border and full size that the chapter-info path may have removed from
            // this reused view.
            mAvatarView.borderWidth = 1
            setAvatarSize(avatarSize)
            ReviewUIHelper.displayReviewUserActionView(mUserActionTextView, review, uiConfig, true, false)
            mTimeTextView.text = DateUtil.getReviewReadableFormat(review.createTime)
            // The time is shown only when the repost side wins, matching the delete link's
            // condition.
            mTimeTextView.visibility = when{
                effectRepost -> View.VISIBLE
                else -> View.GONE
            }

            val isMySelf = AccountManager.getInstance().isMySelf(review.author)
            // The delete link needs all three conditions: own review, repost side chosen and not
            // force-hidden by the audio helper.
            mDelTextView.visibility = if(isMySelf && effectRepost && !AudioUIHelper.isReviewDeleteForceHidden(review))
                View.VISIBLE else View.GONE

            // A private review of one's own takes priority; otherwise the friendship flag shows
            // the followers icon.
            if (AccountManager.getInstance().isMySelf(review.author) && review.isPrivate) {
                mSecretView.visibility = View.VISIBLE
                mSecretView.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_privacy_idea_private)
            } else if (review.friendship) {
                mSecretView.visibility = View.VISIBLE
                mSecretView.setImageResource(com.tencent.calvaza.eink.R.drawable.icon_privacy_idea_followers)
            } else {
                mSecretView.visibility = View.GONE
            }
        }

    }

    /**
     * Keeps the avatar centered inside an avatarSize square by turning the size difference into
     * equal left, right and top margins.
     */
    private fun setAvatarSize(size: Int) {
        // Compares with the laid-out width, which is 0 before the first layout, so the first call
        // with a non-zero size always applies.
        if (mAvatarView.width != size) {
            // For example, if avatarSize were 60px and size 36px, each margin would be 12px; at
            // full size the margins return to 0.
            val padding = Math.abs(avatarSize - size) / 2
            mAvatarView.layoutParams.width = size
            mAvatarView.layoutParams.height = size
            (mAvatarView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = padding
            (mAvatarView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = padding
            (mAvatarView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = padding
        }
    }

    private val mRepostTextSize = 13f
    private val mRepostNameColor = ContextCompat.getColor(context, R.color.config_color_gray_5)
    /**
     * Created lazily on first use; getVectorDrawable may return null, which leaves the icon slot
     * empty.
     */
    private val mRepostDrawable: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_review_detail_repost_mini)
    }
    private val mPraiseDrawable: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, R.drawable.icon_review_detail_praise_mini)
    }
    private val mRepostDrawablePadding = dip(14)
    private val mRepostActionColor = ContextCompat.getColor(context, R.color.config_color_gray_7)
    /**
     * Stays 0 unless changed by code in this class; it is read only by the constructor.
     */
    private var mRepostLeftMargin = 0
    private val mRepostBottomMargin = dip(11)
    private val avatarSize = resources.getDimensionPixelSize(R.dimen.avatar_size_20)
    /**
     * The small icon size used in the avatar slot for chapter-info reviews.
     */
    private val repostSize = dip(12)
    /**
     * Assigned once in the constructor; a val without an initializer is allowed because it is the
     * class's only constructor.
     */
    private val mRepostInfoTv: EmojiconTextView
    private val mHeaderContainer: LinearLayout
    /**
     * True when the last non-chapter render showed the repost or like line.
     */
    var repostIsShow = false
}
