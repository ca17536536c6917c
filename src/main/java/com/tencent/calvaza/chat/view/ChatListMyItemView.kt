/*
 * Adds a retry icon and an error line, both chosen from the message status, on top of the shared
 * chat item rendering. render runs the base rendering first and then renderMyItemInfo. Tapping the
 * retry icon opens a confirmation dialog, and its confirm action passes the message to
 * itemCallback's resend. create runs initView on each new view before returning it.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.calvaza.chat.view.render.ChatItemRenderer
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.dialog.showForEPaper

open class ChatListMyItemView protected constructor(context: Context, renderer: ChatItemRenderer) :
        ChatItemView(context, renderer) {

    private val mErrorTextView: TextView by bindView(R.id.chat_item_error)
    private val mRetryView: ImageView by bindView(R.id.chat_item_retry)

    companion object {
        // The constructor is protected, so outside code gets instances here, with initView already
        // called.
        fun create(context: Context, renderer: ChatItemRenderer): ChatListMyItemView {
            val view = ChatListMyItemView(context, renderer)
            view.initView()
            return view
        }
    }

    override fun render(message: ChatMessage) {
        super.render(message)
        renderMyItemInfo(message)
    }

    protected fun renderMyItemInfo(message: ChatMessage) {
        // Statuses 3, 4 and 5 are failed sends that can be resent
        val isNeedRetry = message.status == 3
                || message.status == 4
                || message.status == 5
        mRetryView.visibility = if (isNeedRetry) View.VISIBLE else View.GONE
        // The listener is replaced on every render, so it resends the message most recently bound.
        // It is set even when the icon is hidden.
        mRetryView.setOnClickListener {
            showResendConfirmDialog(message)
        }

        // Statuses 4, 5 and 6 set a text and fall through to the VISIBLE line at the end. Status 3
        // shows content.error only when it is non-null and non-empty, so an empty error string
        // hides the line. Any other status hides it, and both hiding paths return early.
        when (message.status) {
            5 -> mErrorTextView.setText(R.string.chat_blacked)
            4 -> mErrorTextView.setText(R.string.chat_reject)
            6 -> mErrorTextView.text = "据用户举报，当前账号存在恶意行为。为保护绿色网络环境，该账号暂不支持发送私信，请稍后重试。"
            3 -> {
                message.content.error?.let {
                    if (it.isNotEmpty()) {
                        mErrorTextView.text = message.content.error
                        mErrorTextView.visibility = View.VISIBLE
                        return
                    }
                }
                mErrorTextView.visibility = View.GONE
                return
            }
            else -> {
                mErrorTextView.visibility = View.GONE
                return
            }
        }
        mErrorTextView.visibility = View.VISIBLE
    }


    private fun showResendConfirmDialog(message: ChatMessage) {
        QMUIDialog.MessageDialogBuilder(context)
                .setTitle(resources.getString(R.string.chat_resend))
                .addAction(com.tencent.weread.qr.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(R.string.chat_resend_sure) { dialog, _ ->
                    itemCallback?.resend(message)
                    dialog.dismiss()
                }
                .create()
                .showForEPaper()

    }

}
