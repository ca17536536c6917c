/*
 * Renders a chat message carrying a link as a review card with a title, an optional excerpt and an
 * optional book name. bindTo runs on the inflated content view: it sets the card width, binds the
 * bindView fields against mContentView, then styles them for the left or right side and sets their
 * bottom margins. onRender reads those same fields, so it depends on bindTo having run first. Per
 * message, onRender fills the card from message.content.link, shows or hides the optional parts,
 * and routes a tap on mContentBox to the link's scheme.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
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

@StabilityInferred(parameters = 0)
class ReviewItemRenderer(context: Context, isLeftStyle: Boolean) : ChatItemRenderer(context, isLeftStyle) {
    private val mTitleTv by bindView<TextView>(R.id.review_title)
    private val mSubTitleTv by bindView<TextView>(R.id.review_sub_title)
    /**
     * This field takes its id from the qr R class, while the other three use the eink R class.
     */
    private val mReviewContentTv by bindView<TextView>(com.tencent.calvaza.qr.R.id.review_content)

    private val mBookNameTv by bindView<TextView>(R.id.book_name)

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)
        // The existing LayoutParams object is changed in place, and this happens before binding,
        // so the card always takes the fixed limit width instead of wrapping its text.
        mContentView.layoutParams.width = mContentLimitWidth
        WRKotlinKnife.bind(this, mContentView)
        // Left style uses gray text and the left overlay background on the book name, while right
        // style uses white and 75% white with the right overlay. Only the colors and background
        // differ between the two branches.
        if (isLeftStyle) {
            mTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_0))
            mSubTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_0))
            mReviewContentTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_3))
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_3))
            // The background is swapped without losing the padding already on the book name view.
            QMUIViewHelper.setBackgroundKeepingPadding(mBookNameTv, R.drawable.chat_item_left_overlay_content_bg)
        } else {
            mTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_white))
            mSubTitleTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_white))
            mReviewContentTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_75_white))
            mBookNameTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_75_white))
            QMUIViewHelper.setBackgroundKeepingPadding(mBookNameTv, R.drawable.chat_item_right_overlay_content_bg)
        }

        // When this check is true, the title, subtitle and excerpt each get a negative bottom
        // margin equal to their line-space dimension. For example, a 6px dimension gives a margin
        // of -6, which pulls the next view up by that much. The book name is never adjusted.
        // Otherwise all three margins are set to 0 explicitly.
        if (QMUIViewHelper.getIsLastLineSpacingExtraError()) {
            var params = mTitleTv.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = -mContext.resources.getDimensionPixelSize(R.dimen.chat_item_review_title_line_space)

            params = mSubTitleTv.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = -mContext.resources.getDimensionPixelSize(R.dimen.chat_item_review_title_line_space)

            params = mReviewContentTv.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = -mContext.resources.getDimensionPixelSize(R.dimen.chat_item_review_content_line_space)
        } else {
            var params = mTitleTv.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = 0

            params = mSubTitleTv.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = 0

            params = mReviewContentTv.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = 0

        }
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        // Without a link, nothing is updated, including the click listener.
        val link = message.content?.link ?: return
        // The subtitle is styled in bindTo but always hidden here.
        mSubTitleTv.visibility = View.GONE
        mTitleTv.text = link.title
        val hasContent = !link.abst.isNullOrEmpty()
        val hasBookName = !link.extendTitle.isNullOrEmpty()
        if (hasContent) {
            mReviewContentTv.visibility = View.VISIBLE
            mReviewContentTv.text = link.abst
        } else {
            mReviewContentTv.visibility = View.GONE
        }
        if (hasBookName) {
            mBookNameTv.visibility = View.VISIBLE
            // The name is wrapped in book-title marks with inner spaces, so an extendTitle of
            // "Dune" shows as "《 Dune 》".
            val bookName = "《 ${link.extendTitle} 》"
            mBookNameTv.text = bookName
        } else {
            mBookNameTv.visibility = View.GONE
        }
        // Only the left style logs an open event before the jump. If itemCallback is null, the tap
        // does nothing beyond that logging.
        mContentBox.setOnClickListener {
            if (isLeftStyle) {
                OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
            }
            itemView.itemCallback?.callSchemeJump(link.scheme)
        }
    }


    override fun getContentLayoutId() = R.layout.chat_item_review


}
