/*
 * Renders chat text messages into a WRQQFaceView. bindTo accepts the inflated content view only if
 * it is a WRQQFaceView and keeps it in mContentTextView. It then applies the shared padding, max
 * width, vertical centering, a color state list, 3dp line spacing and a font-adaptive size.
 * onRender writes either the message text or a not-supported string. If the content view was some
 * other type, the field stays null and onRender changes nothing.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.sp
import com.tencent.calvaza.chat.util.ChatUtil
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.WRLog

@StabilityInferred(parameters = 0)
class TextItemRenderer(context: Context, isLeftStyle: Boolean) : ChatItemRenderer(context, isLeftStyle) {
    private var mContentTextView: WRQQFaceView? = null

    override fun bindTo(view: ViewGroup) {
        super.bindTo(view)
        val contentView = mContentView
        // Returning here leaves mContentTextView null, so the safe calls in onRender become
        // no-ops.
        if (contentView !is WRQQFaceView) {
            return
        }
        mContentTextView = contentView
        contentView.setPadding(
            mCommonPaddingHor,
            mCommonPaddingVer,
            mCommonPaddingHor,
            mCommonPaddingVer
        )
        contentView.setMaxWidth(mContentMaxWidth)
        val params = contentView.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.CENTER_VERTICAL
        // The params are reassigned after the gravity change so that the view picks up the change.
        contentView.layoutParams = params
        contentView.setTextColor(
            ContextCompat.getColorStateList(
                mContext,
                com.tencent.qbar.R.color.eink_s_normal_text_color
            )
        )
        contentView.includeFontPadding = false
        contentView.setLineSpace(mContext.dip(3f))
        // The base size 16 goes through FontSizeManager.toFontSize and then sp conversion. This
        // runs inside the fontAdaptive block.
        FontSizeManager.fontAdaptive(contentView) {
            contentView.setTextSize(mContext.sp(FontSizeManager.toFontSize(16)))
        }
    }

    override fun onRender(itemView: IChatListItemView, message: ChatMessage) {
        // Type 1 is handled as text. A null text becomes "" before it reaches
        // ChatUtil.replaceWhenHighLight, together with a fixed notice saying the message holds a
        // link to be viewed on a phone.
        if (message.type == 1) {
            var text = message.content.text
            text = text ?: ""
            mContentTextView?.text =
                ChatUtil.replaceWhenHighLight(text, "本条私信包含链接，请在手机上查看")
        } else {
            // Every other type is logged at debug level with its msgId and type, and then shown as
            // the not-supported string.
            WRLog.log(Log.DEBUG, TAG, "chat not support messageId:" + message.msgId + ",type:" + message.type)
            mContentTextView?.setText(R.string.chat_type_not_support)
        }
    }

    override fun getContentLayoutId() = R.layout.chat_item_text_view

    companion object {
        private const val TAG = "TextItemRenderer"
    }
}
