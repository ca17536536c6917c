/*
 * Renders a chat bubble for a book-inventory message, showing a cover strip, a title and, for one
 * message type, a description. bindTo lets the base class inflate the bubble and content layout,
 * then fixes the content width and binds the views against mContentView, so it must run before
 * render. Each render reads the message's inventory payload, fills the views and installs a click
 * handler that may log the open and then hands the message to the item callback.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.WRMutiBookCoverClipView
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class BookInventoryRenderer(context: Context, isLeftStyle: Boolean) : ChatItemRenderer(context, isLeftStyle) {
    private val mMutiCoverView: WRMutiBookCoverClipView by bindView(R.id.muti_covers)
    private val mTitleView: TextView by bindView(R.id.chat_item_book_title)
    private val mAuthorView: TextView by bindView(R.id.chat_item_book_author)

    override fun getContentLayoutId(): Int {
        return R.layout.chat_item_book_inventory
    }

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)
        // Fixes the content to the bubble width limit from the base class rather than letting it
        // wrap.
        mContentView.layoutParams.width = mContentLimitWidth
        // Must follow super.bindTo, which creates mContentBox and inflates mContentView from its
        // stub.
        WRKotlinKnife.bind(this, mContentView)
        mMutiCoverView.init(0, 0)
        // Left style uses the friend layout, so its text gets gray tones; the other side gets
        // white tones.
        if (isLeftStyle) {
            mTitleView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_3))
            mAuthorView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_5))
        } else {
            mTitleView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_white))
            mAuthorView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_75_white))
        }
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        // With null content or no inventory payload, nothing is filled and no click handler is
        // set.
        message.content?.let {
            val bookInventoryMessage = it.bookInventoryMessage
            if (bookInventoryMessage != null) {
                // A null or empty books list both give false here, so covers are shown instead.
                if (bookInventoryMessage.books?.isNotEmpty() == true) {
                    mMutiCoverView.setBooks(bookInventoryMessage.books)
                } else {
                    mMutiCoverView.setBookCovers(bookInventoryMessage.covers)
                }
                mTitleView.text = bookInventoryMessage.name
                // Only type 9 fills the description; for other types the author view keeps
                // whatever text it already had.
                if (message.type == 9) {
                    mAuthorView.text = bookInventoryMessage.des
                }
                // Set again on every render, so the handler always holds the message that is
                // currently shown.
                mContentBox.setOnClickListener {
                    // Only left-style bubbles log the open action.
                    if (isLeftStyle) {
                        OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
                    }
                    itemView.itemCallback?.gotoBookInventoryDetail(message)
                }
            }
        }
    }
}
