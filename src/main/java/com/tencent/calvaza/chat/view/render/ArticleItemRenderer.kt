/*
 * Renders a review-card chat message in the chat list, styled for either side. bindTo sizes the
 * content view, binds the four text views from it and applies left or right colors, so it must run
 * before onRender touches them. onRender fills the views from the message's card content, hides
 * optional lines, and sets a click that may log and then asks the item callback to open the
 * article by review id.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

/**
 * 在聊天列表中展示文章消息
 */
class ArticleItemRenderer(context: Context, isLeft: Boolean) : ChatItemRenderer(context, isLeft) {

    /**
     * Resolved from mContentView by the WRKotlinKnife.bind call in bindTo, using ids from the
     * layout returned by getContentLayoutId.
     */
    private val mTitleTv: TextView by bindView(com.tencent.calvaza.eink.R.id.review_title)

    private val mSubTitleTv: TextView by bindView(com.tencent.calvaza.eink.R.id.review_sub_title)

    private val mReviewContentTv: TextView by bindView(com.tencent.calvaza.ui.R.id.review_content)

    private val mBookNameTv: TextView by bindView(com.tencent.calvaza.eink.R.id.book_name)

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)

        // Forces the card to mContentLimitWidth regardless of the layout's own width.
        mContentView.layoutParams.width = mContentLimitWidth
        WRKotlinKnife.bind(this, mContentView)

        // Left style uses gray shades and the left background behind the book name, while right
        // style uses white and 75 white with the right background.
        if (isLeftStyle) {
            // 左侧消息展示
            mTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.ui.R.color.config_color_gray_4))
            mSubTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.ui.R.color.config_color_gray_4))

            mReviewContentTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.ui.R.color.config_color_gray_5))
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.ui.R.color.config_color_gray_6))
            p.c(mBookNameTv, com.tencent.calvaza.eink.R.drawable
                    .chat_item_left_overlay_content_bg)
        } else {
            // 右侧消息展示
            mTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_white))
            mSubTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_white))

            mReviewContentTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_75_white))
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.aidl.R.color.config_color_75_white))
            p.c(mBookNameTv, com.tencent.calvaza.eink.R.drawable
                    .chat_item_right_overlay_content_bg)
        }

        // Next, the bottom margins of the title, subtitle and review text are cleared, and each
        // cast throws ClassCastException if those layout params are not LinearLayout.LayoutParams.
        p.b()

        (mTitleTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        (mSubTitleTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        (mReviewContentTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        val cardContent = message.content.cardContent
        // A null cardContent leaves every view and the click listener as they were.
        cardContent?.let {
            mSubTitleTv.visibility = View.VISIBLE
            // The card's desc fills the title view and its title fills the subtitle view.
            mTitleTv.text = cardContent.desc
            mSubTitleTv.text = cardContent.title

            // Null or empty content hides the review text with GONE, so it takes no space.
            if (!cardContent.content.isNullOrEmpty()) {
                mReviewContentTv.visibility = View.VISIBLE
                mReviewContentTv.text = cardContent.content
            } else {
                mReviewContentTv.visibility = View.GONE
            }

            if (!cardContent.extendTitle.isNullOrEmpty()) {
                mBookNameTv.visibility = View.VISIBLE
                // For example, extendTitle X is shown as X between the two escaped bracket
                // characters.
                mBookNameTv.text = "\u300a${cardContent.extendTitle}\u300b"
            } else {
                mBookNameTv.visibility = View.GONE
            }

            mContentBox.setOnClickListener {
                // Only left-style messages are logged, and the article opens on either side unless
                // itemCallback is null.
                if (isLeftStyle) {
                    OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
                }
                itemView.itemCallback?.gotoArticleDetail(cardContent.reviewId)
            }
        }
    }

    override fun getContentLayoutId(): Int {
        return com.tencent.calvaza.eink.R.layout.chat_item_review
    }

}
