/*
 * Renders a chat message that carries a shared user profile: an avatar, a name, an optional
 * signature and a block of four activity counts (finished, likes, reading time, reviews). bindTo
 * attaches the view fields to mContentBox and applies one of two colour palettes, chosen by
 * isLeftStyle. onRender then fills those same fields from each ChatMessage, so bindTo must run
 * before it. The count items are drawn by ProfileCommonHelper. A tap on the content box passes the
 * profile's vid to the list item's callback.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.chat.view.ChatListItemCallback
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.customize.ProfileMessage
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.profile.fragment.ProfileCommonHelper
import com.tencent.calvaza.ui.ProfileShareGradientTextView
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

/**
 * The isLeft flag is handed straight to ChatItemRenderer; this class reads the style back through
 * isLeftStyle.
 */
class ChatProfileItemRenderer(context: Context, isLeft: Boolean) : ChatItemRenderer(context, isLeft) {

    private val mAvatarView: CircularImageView by bindView(R.id.chat_profile_avatar)
    private val mNameView: TextView by bindView(R.id.chat_profile_name)
    private val mDescView: TextView by bindView(R.id.chat_profile_desc)

    /**
     * Wraps all four count items, so hiding it hides the whole count block at once.
     */
    private val mCountWrap: LinearLayout by bindView(R.id.profile_share_count_wrap)
    
    private val mFinishItem: LinearLayout by bindView(R.id.profile_share_finish_item)
    private val mFinishCountTextView: ProfileShareGradientTextView by bindView(R.id.profile_share_finish_count)
    private val mFinishUnitTextView: TextView by bindView(R.id.profile_share_finish_unit)
    private val mFinishExplainTextView: TextView by bindView(R.id.profile_share_finish_explain)

    private val mLikeItem: LinearLayout by bindView(R.id.profile_share_like_item)
    private val mLikeCountTextView: ProfileShareGradientTextView by bindView(R.id.profile_share_like_count)
    private val mLikeUnitTextView: TextView by bindView(R.id.profile_share_like_unit)
    private val mLikeExplainTextView: TextView by bindView(R.id.profile_share_like_explain)

    private val mTimeItem: LinearLayout by bindView(R.id.profile_share_time_item)
    private val mTimeCountTextView: ProfileShareGradientTextView by bindView(R.id.profile_share_time_count)
    private val mTimeUnitTextView: TextView by bindView(R.id.profile_share_time_unit)
    private val mTimeExplainTextView: TextView by bindView(R.id.profile_share_time_explain)
    
    private val mReviewItem: LinearLayout by bindView(R.id.profile_share_review_item)
    private val mReviewCountTextView: ProfileShareGradientTextView by bindView(R.id.profile_share_review_count)
    private val mReviewUnitTextView: TextView by bindView(R.id.profile_share_review_unit)
    private val mReviewExplainTextView: TextView by bindView(R.id.profile_share_review_explain)

    /**
     * The four equal-sign labels only receive a text colour in bindTo; onRender never touches
     * them.
     */
    private val mEqual1: TextView by bindView(com.tencent.calvaza.eink.R.id.profile_share_equal_1)
    private val mEqual2: TextView by bindView(com.tencent.calvaza.eink.R.id.profile_share_equal_2)
    private val mEqual3: TextView by bindView(com.tencent.calvaza.eink.R.id.profile_share_equal_3)
    private val mEqual4: TextView by bindView(com.tencent.calvaza.eink.R.id.profile_share_equal_4)

    override fun getContentLayoutId(): Int {
        return R.layout.chat_item_profile_view
    }

    /**
     * Built on the first avatar request from the constructor's context, then reused for every
     * later render.
     */
    private val mImageFetcher: ImageFetcher by lazy {  ImageFetcher(context) }
    
    /**
     * Shows the block if at least one count is positive. For example, finished=0 and like=3 makes
     * it visible, and all four helpers still run, each with its own value including the 0, so each
     * helper decides how its item looks.
     */
    private fun renderProfileCounts(profileMessage: ProfileMessage) {
        val finished = profileMessage.finished
        val like = profileMessage.like
        val review = profileMessage.review
        val readingTime = profileMessage.readingTime
        if (finished > 0 || like > 0 || review > 0 || readingTime > 0) {
            mCountWrap.visibility = View.VISIBLE
            ProfileCommonHelper.renderShareFinishItem(
                mFinishItem,
                mFinishCountTextView,
                mFinishExplainTextView,
                finished
            )
            ProfileCommonHelper.renderShareLikeItem(
                mLikeItem,
                mLikeCountTextView,
                mLikeExplainTextView,
                like
            )
            // Only the reading-time helper is given its unit view; the other three unit views are
            // only coloured in bindTo.
            ProfileCommonHelper.renderShareTimeItem(
                mTimeItem,
                mTimeCountTextView,
                mTimeExplainTextView,
                mTimeUnitTextView,
                readingTime
            )
            ProfileCommonHelper.renderShareReviewItem(
                mReviewItem,
                mReviewCountTextView,
                mReviewExplainTextView,
                review
            )
        } else {
            // When all four counts are zero or negative, the helpers are skipped, so the item
            // views keep whatever an earlier render set; only the wrapper hides them.
            mCountWrap.visibility = View.GONE
        }
    }

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)
        // Fixes the content width to the parent's mContentLimitWidth before the views are bound.
        mContentView.layoutParams.width = mContentLimitWidth
        // Runs after super.bindTo so the inherited mContentBox is available when the view fields
        // are bound against it.
        WRKotlinKnife.bind(this, mContentBox)
        val accentColor = ContextCompat.getColor(mContext, com.tencent.calvaza.ui.R.color.config_color_blue)
        // Declared without a value and assigned in both branches, so the compiler checks that each
        // style sets both colours.
        val unitTextColor: Int
        val equalTextColor: Int
        if (isLeftStyle) {
            mNameView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_gray_1))
            mDescView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_gray_3))
            p.c(mCountWrap, R.drawable.chat_item_left_overlay_content_bg)
            
            unitTextColor = ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_gray_3)
            equalTextColor = ContextCompat.getColor(mContext, com.tencent.calvaza.ui.R.color.config_color_gray_7)
            
            // In the left style every count view gets accentColor, a second colour of its own and
            // the shared finalColor; finish and review share startColor, so only likes and time
            // differ.
            val startColor = 0xFF0E82F0.toInt()
            val finalColor = 0xFFF0F0F0.toInt()
            mFinishCountTextView.setColor(accentColor, startColor, finalColor)
            val likeEndColor = 0xFFFF3B45.toInt()
            mLikeCountTextView.setColor(accentColor, likeEndColor, finalColor)
            val timeEndColor = 0xFFFFB518.toInt()
            mTimeCountTextView.setColor(accentColor, timeEndColor, finalColor)
            mReviewCountTextView.setColor(accentColor, startColor, finalColor)
        } else {
            mNameView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_white))
            mDescView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_75_white))
            p.c(mCountWrap, R.drawable.chat_item_right_overlay_content_bg)
            unitTextColor = ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_white)
            equalTextColor = ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_50_white)
            // In the right style all four count views get the same three colours, so the items are
            // not told apart by colour.
            val moreColor = ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_white)
            mFinishCountTextView.setColor(accentColor, moreColor, 0x46AFFF)
            mLikeCountTextView.setColor(accentColor, moreColor, 0x46AFFF)
            mTimeCountTextView.setColor(accentColor, moreColor, 0x46AFFF)
            mReviewCountTextView.setColor(accentColor, moreColor, 0x46AFFF)
        }

        // Applied after the branch so both palettes go through one assignment path for the shared
        // labels.
        mEqual1.setTextColor(equalTextColor)
        mEqual2.setTextColor(equalTextColor)
        mEqual3.setTextColor(equalTextColor)
        mEqual4.setTextColor(equalTextColor)
        
        // Each item's unit and explain views take the same colour.
        mFinishUnitTextView.setTextColor(unitTextColor)
        mFinishExplainTextView.setTextColor(unitTextColor)

        mLikeUnitTextView.setTextColor(unitTextColor)
        mLikeExplainTextView.setTextColor(unitTextColor)

        mTimeUnitTextView.setTextColor(unitTextColor)
        mTimeExplainTextView.setTextColor(unitTextColor)

        mReviewUnitTextView.setTextColor(unitTextColor)
        mReviewExplainTextView.setTextColor(unitTextColor)
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        val content = message.content
        // A message without content is skipped entirely, so the views keep the values from the
        // previous message they showed.
        if (content == null) {
            return
        }
        val messageProfile = content.userProfile
        // A null userProfile also leaves every view, and any earlier click listener, unchanged.
        if (messageProfile != null) {
            mImageFetcher.getAvatar(messageProfile.avatarUrl, AvatarTarget(mAvatarView, Drawables.largeAvatar()))
            mNameView.text = messageProfile.name

            val signature =  messageProfile.signature
            // Null and empty signatures both hide the description. A non-empty one sets the text
            // and makes the view visible again, which matters when the view was hidden on an
            // earlier render.
            if (signature == null || "" == signature) {
                mDescView.visibility = View.GONE
            } else {
                mDescView.text = signature
                mDescView.visibility = View.VISIBLE
            }

            renderProfileCounts(messageProfile)

            // Replaced on each render; the lambda captures this message and profile, so a tap acts
            // on the latest data bound here.
            mContentBox.setOnClickListener {
                // The open action is logged only for the left style; right-style taps still
                // navigate.
                if (isLeftStyle) {
                    OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
                }
                // With no callback on the item view, a tap does nothing beyond the optional log.
                val itemCallback: ChatListItemCallback? = itemView.itemCallback
                if (itemCallback != null) {
                    // The vid is passed as its string form.
                    itemCallback.goToProfile(messageProfile.vid.toString())
                }
            }
        }
    }
    

    companion object {
        private val TAG = ChatProfileItemRenderer::class.java.simpleName
    }
}
