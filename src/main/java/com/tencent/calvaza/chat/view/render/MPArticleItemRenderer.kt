/*
 * Renders a chat message's link as a card with a title, an optional abstract and an optional book
 * name in 《》 brackets, styled for the left or right side of the chat. bindTo sizes the card, binds
 * the text views, picks colors and the book-name background from isLeftStyle and sets line-spacing
 * margins. onRender then fills those views from message.content.link and installs the click
 * handler, which logs an open event for left cards before the scheme jump.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class MPArticleItemRenderer(context: Context, isLeftStyle: Boolean) : ChatItemRenderer(context, isLeftStyle) {
    private val mTitleTv: TextView by bindView(R.id.review_title)
    private val mSubTitleTv: TextView by bindView(R.id.review_sub_title)
    /**
     * Resolved from the qr module's R class, unlike the other three ids, which come from the eink
     * R class.
     */
    private val mReviewContentTv: TextView by bindView(com.tencent.calvaza.qr.R.id.review_content)
    private val mBookNameTv: TextView by bindView(R.id.book_name)


    override fun getContentLayoutId(): Int {
        return R.layout.chat_item_review
    }

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)
        // Fixes the card width to mContentLimitWidth instead of letting it follow the length of
        // its text.
        mContentView.layoutParams.width = mContentLimitWidth
        // The bound field views are read only after this call, so all color and margin work must
        // stay below it.
        WRKotlinKnife.bind(this, mContentView)

        // Left cards get gray text and the left overlay behind the book name; right cards get
        // white and config_color_75_white text with the right overlay.
        if (isLeftStyle) {
            mTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_0))
            mSubTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_0))
            mReviewContentTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_3))
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_3))
            QMUIViewHelper.setBackgroundKeepingPadding(mBookNameTv, R.drawable.chat_item_left_overlay_content_bg)
        } else {
            mTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_white))
            mSubTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_white))
            mReviewContentTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_75_white))
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_75_white))
            QMUIViewHelper.setBackgroundKeepingPadding(mBookNameTv, R.drawable.chat_item_right_overlay_content_bg)
        }

        // compensate for the extra spacing some devices add after the last line
        if (QMUIViewHelper.getIsLastLineSpacingExtraError()) {
            (mTitleTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = -mContext.resources.getDimensionPixelSize(R.dimen.chat_item_review_title_line_space)
            (mSubTitleTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = -mContext.resources.getDimensionPixelSize(R.dimen.chat_item_review_title_line_space)
            (mReviewContentTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = -mContext.resources.getDimensionPixelSize(R.dimen.chat_item_review_content_line_space)
        } else {
            (mTitleTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
            (mSubTitleTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
            (mReviewContentTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        }
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        val link = message.content?.link
        // A message with no link leaves the views and click listener exactly as an earlier render
        // left them.
        if (link != null) {
            // The subtitle is hidden on every render of this card, whatever the link holds.
            mSubTitleTv.visibility = View.GONE
            mTitleTv.text = link.title
            // Null and empty strings count alike, so an abst of "" hides the abstract row just as
            // null does.
            val existAbst = !link.abst.isNullOrEmpty()
            val existTitle = !link.extendTitle.isNullOrEmpty()
            if (existAbst) {
                mReviewContentTv.visibility = View.VISIBLE
                mReviewContentTv.text = link.abst
            } else {
                mReviewContentTv.visibility = View.GONE
            }
            if (existTitle) {
                mBookNameTv.visibility = View.VISIBLE
                // For an extendTitle of "Walden" the label reads 《Walden》.
                mBookNameTv.text = "《${link.extendTitle}》"
            } else {
                mBookNameTv.visibility = View.GONE
            }

            // Each render sets a new listener that captures this message and link, so the card
            // opens the scheme of the message it currently shows.
            mContentBox.setOnClickListener { view ->
                if (isLeftStyle) {
                    OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
                }
                // With no itemCallback, a click does nothing beyond the left-side log.
                itemView.itemCallback?.callSchemeJump(link.scheme)
            }

            val articleKey = link.key
            // Exposure is logged every time onRender runs for a link with a non-empty key whose
            // type() returns 19, so rendering the same message again logs again.
            if (articleKey.isNullOrEmpty().not() && link.type() == 19) {
                OsslogCollect.logMPArticle(OssSourceFrom.Chat, link.key, OssSourceAction.MPArticleSourceAction.MPArticle_Exposure)
            }
        }
    }
}
