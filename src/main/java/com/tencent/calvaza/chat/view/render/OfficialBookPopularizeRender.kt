/*
 * Renders a chat message's link as a promotion card with a heading, a small book cover, a book
 * title and an author line. The constructor always passes true as isLeftStyle. bindTo sizes the
 * card to mContentLimitWidth, binds the views and sets the heading's line-spacing margin. onRender
 * then fills them from message.content.link and installs a click handler that logs an open event
 * and jumps to the link's scheme.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.bookcover.WRImgLoaderFix
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class OfficialBookPopularizeRender(context: Context) : ChatItemRenderer(context, true) {

    private val mTitleView by bindView<TextView>(R.id.chat_item_populate_title)
    private val mBookCoverView by bindView<BookCoverView>(R.id.chat_item_book_cover)
    private val mBookTitleView by bindView<TextView>(R.id.chat_item_book_title)
    private val mBookAuthorView by bindView<TextView>(R.id.chat_item_book_author)

    override fun getContentLayoutId(): Int {
        return R.layout.chat_item_official_book_popularize
    }

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)
        mContentView.layoutParams.width = mContentLimitWidth
        WRKotlinKnife.bind(this, mContentView)

        // When the device adds extra spacing after the last line, a negative margin of
        // chat_item_popularize_title_line_space pulls the next view up, e.g. a 6px dimension gives
        // -6px; otherwise the margin is reset to 0.
        if (QMUIViewHelper.getIsLastLineSpacingExtraError()) {
            (mTitleView.layoutParams as LinearLayout.LayoutParams).bottomMargin = -mContext.resources.getDimensionPixelSize(R.dimen.chat_item_popularize_title_line_space)
        } else {
            (mTitleView.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        }
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        val link = message.content?.link
        if (link != null) {
            mTitleView.text = link.title
            // Asks WRImgLoaderFix for the small cover size and loads it into the cover view's
            // inner coverView.
            val urlString = WRImgLoaderFix.getCover(mContext, link.cover, Covers.Size.Small)
            urlString.intoCover(mBookCoverView.coverView)
            // The book title comes from link.subTitle and the author line from link.abst; neither
            // row is ever hidden, so a null or empty value shows as blank text.
            mBookTitleView.text = link.subTitle
            mBookAuthorView.text = link.abst

            mContentBox.setOnClickListener { view ->
                if (isLeftStyle) {
                    OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
                }
                itemView.itemCallback?.callSchemeJump(link.scheme)
            }
        }
    }
}
