/*
 * Renders a link message as a card with a title, an optional cover thumbnail and an optional
 * summary. Tapping the card passes the link's scheme to the item callback. bindTo fixes the card
 * width, binds the fields against mContentBox, picks text colours by side and sets the bottom
 * margins. onRender then fills these views for each message.
 */
package com.tencent.calvaza.chat.view.render

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.emojicon.EmojiconTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect

import org.jetbrains.anko.dimen

@SuppressLint("ViewConstructor")
class LinkItemRender(context: Context, isLeftStyle: Boolean) : ChatItemRenderer(context, isLeftStyle) {

    private val mTitleView by bindView<EmojiconTextView>(R.id.chat_item_link_title)
    private val mPicView by bindView<ImageView>(R.id.chat_item_link_pic)
    private val mLinkDescTv by bindView<EmojiconTextView>(R.id.chat_item_link_content)
    private val mLinkBox by bindView<LinearLayout>(R.id.chat_item_link_box)

    override fun getContentLayoutId(): Int {
        return R.layout.chat_item_link
    }

    override fun bindTo(parent: ViewGroup) {
        super.bindTo(parent)

        // Every link card gets the limit width, instead of sizing to its text.
        mContentView.layoutParams.width = mContentLimitWidth
        // Fields are bound under mContentBox, so the link views must sit inside it.
        WRKotlinKnife.bind(this, mContentBox)

        // Left-style items get gray text and right-style items get white tones.
        if(isLeftStyle) {
            mTitleView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_0))
            mLinkDescTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_gray_3))
        }else{
            mTitleView.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_white))
            mLinkDescTv.setTextColor(ContextCompat.getColor(mContext, com.tencent.calvaza.qr.R.color.config_color_75_white))
        }

        //修正no symbol最后一行额外space造成在底部
        if(WRUIUtil.getIsLastLineSpaceExtraError()) {
            (mTitleView.layoutParams as LinearLayout.LayoutParams).bottomMargin = mContext.resources.getDimensionPixelSize(R.dimen.chat_item_link_title_line_space)
        }else{
            (mTitleView.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        }

        // Applies the same margin rule to the summary, using its own dimension; otherwise the
        // margin is reset to zero.
        if(WRUIUtil.getIsLastLineSpaceExtraError()) {
            (mLinkDescTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = mContext.resources.getDimensionPixelSize(R.dimen.chat_item_link_content_line_space)
        }else{
            (mLinkDescTv.layoutParams as LinearLayout.LayoutParams).bottomMargin = 0
        }
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        // When the content or the link is missing, the method returns and leaves the views with
        // whatever they held before.
        if(message.content == null || message.content.link == null) {
            return
        }

        val link = message.content.link ?: return
        mTitleView.text = link.title
        // A null or empty cover or summary counts as absent.
        val hasCover = !link.cover.isNullOrEmpty()
        val hasAbst = !link.abst.isNullOrEmpty()
        // The listener is set again on each render, so it captures the current message and link.
        // Only left-style taps are logged, and nothing jumps when itemCallback is null.
        mContentBox.setOnClickListener {
            if(isLeftStyle) OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(), message, OssSourceAction.NewOssAction.NewOss_Open)
            itemView.itemCallback?.callSchemeJump(link.scheme)
        }
        // The box shows if either part exists. For example, a cover with no summary shows the
        // picture and sets the summary text to that empty value.
        if (hasCover ||  hasAbst) {
            mLinkBox.visibility = View.VISIBLE
            if (hasCover) {
                mPicView.visibility = View.VISIBLE
                // The thumbnail is loaded at the pixel size of the dimension and centred inside
                // the view.
                val sizePx = mPicView.context.dimen(R.dimen.chat_item_link_pic_size)
                WRImgLoader.getCalvaZaCover(mContext, link.cover).setSize(sizePx).centerInside().into(mPicView)
            } else {
                mPicView.visibility = View.GONE
            }
            mLinkDescTv.text = link.abst
        } else {
            // With neither a cover nor a summary, the whole box is hidden, and the summary text is
            // not updated.
            mLinkBox.visibility = View.GONE
        }
    }
}
