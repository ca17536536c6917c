/*
 * Shows a chat-style screen for sending feedback without being logged in. It seeds the list with a
 * notice, and both the bottom bar's one-tap button and resends lead to sendFeedBack. sendFeedBack
 * hands the request to bindObservable together with a SendFeedBackSubscriber. The message object
 * stays in the adapter while the request runs, so the subscriber can update its status in place
 * and then add the automatic reply.
 */
package com.tencent.calvaza.chat.fragment

import android.widget.BaseAdapter
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.qbar.R
import com.tencent.calvaza.chat.util.UnLoginFeedBackUtils
import com.tencent.calvaza.chat.view.ChatContainerView
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.TextMessage
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.topbar.TopBarLayout
import com.tencent.calvaza.util.isSmallDevice
import java.util.Date

@StabilityInferred(parameters = 0)
class UnLoginFeedBackFragment : BaseChatFragment(false) {
    /**
     * Lazy, so chatListItemCallback from the base class is read only on first use, by
     * createListAdapter or by the subscriber.
     */
    internal val mChatListAdapter: ChatListAdapterForUnLogin by lazy { ChatListAdapterForUnLogin(chatListItemCallback) }

    companion object {
        private const val DEFAULT_MESSAGE = "若登录失败，请确保网络连接通畅，退出重启应用或重启设备后重试。\n若重试仍失败，请点击下方按钮一键反馈，我们会尽快跟进处理。"
        internal const val AUTO_REPLY_MESSAGE = "已收到你的反馈，我们会尽快跟进处理。"
    }

    override fun clearOnCreate() {}

    private fun sendFeedBack(content: String, type: Int, message: ChatMessage) {
        bindObservable(UnLoginFeedBackUtils.sendFeedbackForUnLogin(content, type),
                SendFeedBackSubscriber(message, this))
    }

    /**
     * Local only: the reply is added already at status 2 and is never passed to sendFeedBack.
     */
    fun sendSystemReplyText(text: String) {
        val message = ChatMessage()
        // vid 10000 marks the message as a system reply
        message.fromVid = 10000
        message.content = TextMessage(text).message()
        message.status = 2
        message.type = 1
        message.clientTime = Date()
        mChatListAdapter.addNewMessage(message)
    }

    override fun createChatView(): ChatContainerView {
        return object: ChatContainerView(context) {
            override fun createAdapter() = this@UnLoginFeedBackFragment.adapter

            override fun initEditor() {
                val backButton = BottomBarButton.generateBackButton(context) { popBackStack() }
                mBottomBar.addButton(backButton, BottomBar.BottomBarButtonPosition.Left)
                mBottomBar.addPagingButtonToScrollView(mListView)
                mBottomBar.showLeftCenterDivider()
                val button = WRButton(context)
                button.setButtonType(8, button.dip(24))
                // Small devices get the smaller 13 text size with the label split over two lines;
                // other devices get 15 and a single line.
                val textString: String = if (button.context.isSmallDevice()) {
                    FontSizeManager.run {
                        button.fontAdaptive {
                            setTextSize(13f.toFontSize())
                        }
                    }
                    "登录失败\n一键反馈"
                } else {
                    FontSizeManager.run {
                        button.fontAdaptive {
                            setTextSize(15f.toFontSize())
                        }
                    }
                    "登录失败，一键反馈"
                }

                button.text = textString
                button.setTextColor(ContextCompat.getColorStateList(button.context,
                        R.color.eink_s_normal_text_color))
                // Each tap adds a new message with this fixed text and starts a new feedback
                // request.
                button.onClick{
                    sendText("墨水屏登录失败")
                }
                button.setPadding(0,0,0,button.dip(2))
                // Fills the center slot, inset by 7 dip at top and bottom, 11 on the left and 16
                // on the right.
                val lp = LinearLayout.LayoutParams(matchParent, matchParent)
                lp.topMargin = dip(7)
                lp.bottomMargin = dip(7)
                lp.leftMargin = dip(11)
                lp.rightMargin = dip(16)
                button.layoutParams = lp
                mBottomBar.addView(button, BottomBar.BottomBarButtonPosition.CenterMatcherParent)
            }

            override fun initTopBar(topBar: TopBarLayout) {
                this@UnLoginFeedBackFragment.initTopBarView(topBar)
            }
        }
    }

    override fun initTopBarView(topBar: TopBarLayout) {
        topBar.setTitle("微信读书团队")
    }

    override fun createListAdapter(): BaseAdapter {
        // Adds the default notice first so the list opens with it; each call appends one more
        // copy.
        sendSystemReplyText(DEFAULT_MESSAGE)
        return mChatListAdapter
    }

    override fun resendMessage(message: ChatMessage) {
        // Status goes back to 1 before sending, as in sendText, so that the subscriber's 2 or 3
        // replaces it. Type 1 messages resend their text with feedback type 1, and type 3 messages
        // resend their imgUrl with feedback type 6. Any other type only has its status reset.
        message.status = 1
        if (message.type == 1) {
            sendFeedBack(message.content.text ?: "",
                    1, message)
        } else if (message.type == 3) {
            sendFeedBack(message.content.imgUrl ?: "",
                    6, message)
        }
    }

    override fun sendText(content: String) {
        // The message is listed at status 1 before the request starts, so it shows at once; the
        // subscriber later updates this same object.
        val message = ChatMessage()
        message.content = TextMessage(content).message()
        message.status = 1
        message.type = 1
        message.clientTime = Date()
        mChatListAdapter.addNewMessage(message)
        sendFeedBack(content, 1, message)
    }

    override fun goToUserProfile(user: User) {}
}
