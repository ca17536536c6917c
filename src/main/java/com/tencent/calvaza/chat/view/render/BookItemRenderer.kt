/*
 * Renders a chat bubble for a single-book message: the cover at small size, the title and a
 * secondary line that depends on the message type. Types 4, 20 and 21 put the author in that line.
 * Type 5 puts a chapter line there, built from the chapter index and title. Any other type leaves
 * the line unchanged. A click logs the open for left-style bubbles, then opens the reader for type
 * 5 and the book detail for every other type, both through the item view's callback.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class BookItemRenderer(context: Context, isLeftStyle: Boolean) : ChatItemRenderer(context, isLeftStyle) {
    private val mBookCoverView: BookCoverView by bindView(R.id.chat_item_book_cover)
    private val mBookTitleView: TextView by bindView(R.id.chat_item_book_title)
    private val mBookAuthorView: TextView by bindView(R.id.chat_item_book_author)

    override fun getContentLayoutId(): Int {
        return R.layout.chat_item_book_view
    }

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)
        // Binding uses mContentView, which super.bindTo has already inflated from its stub.
        WRKotlinKnife.bind(this, mContentView)
        mContentView.layoutParams.width = mContentLimitWidth
        mBookCoverView.setCoverSize(Covers.Size.Small)
        if (isLeftStyle) {
            mBookTitleView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_0))
            mBookAuthorView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_3))
        } else {
            mBookTitleView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_white))
            mBookAuthorView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_75_white))
        }
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        // Returns early when the content or its book is null, so no cover, text or click handler
        // is applied.
        val book = message.content?.book ?: return
        mBookCoverView.renderCover(book)
        mBookTitleView.text = book.title
        if (message.type == 4
                || message.type == 20
                || message.type == 21) {
            mBookAuthorView.text = book.author
        }
        // Type 5 is not in the author list above, so this is the only text it sets in the
        // secondary line.
        if (message.type == 5) {
            val chapter = message.content.chapter
            if (chapter != null) {
                // The resource's format arguments are the chapter index followed by the chapter
                // title; a null chapter leaves the line unchanged.
                val formatForChapterItem = mContext.resources.getString(R.string.review_list_chapter_item)
                mBookAuthorView.text = String.format(formatForChapterItem, chapter.chapterIdx, chapter.title)
            }
        }
        if (message.type == 20) {
            mBookCoverView.showCenterIcon(0)
        } else {
            mBookCoverView.showCenterIcon(0)
        }
        // Replaced on every render, so routing uses the type of the message currently shown.
        mContentBox.setOnClickListener {
            if (isLeftStyle) {
                OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
            }
            if (message.type == 5) {
                itemView.itemCallback?.goToReader(message)
            } else {
                itemView.itemCallback?.goToBookDetail(message)
            }
        }
    }
}
