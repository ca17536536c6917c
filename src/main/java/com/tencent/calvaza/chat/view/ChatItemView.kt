/*
 * Base chat bubble view that shows an optional timestamp and the sender's avatar, and draws the
 * message body through the shared ChatItemRenderer. The create factory builds the view and then
 * calls initView, which binds the renderer and sets padding by bubble side; render is then called
 * for each message. The last rendered message is kept, so attaching the view to a window logs an
 * exposure for it.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.chat.view.render.ChatItemRenderer
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.getAvatar
import com.tencent.calvaza.userservice.model.UserService
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import org.jetbrains.anko.backgroundColor

/**
 * 聊天气泡基础View
 */
open class ChatItemView protected constructor(context: Context, renderer: ChatItemRenderer) : RelativeLayout(context), IChatListItemView {

    protected var mRenderer: ChatItemRenderer = renderer
    protected val mAvatarView: CircularImageView by bindView(R.id.chat_item_avatar)
    private val mTimeTextView: TextView by bindView(R.id.chat_item_time_view)
    override var itemCallback: ChatListItemCallback? = null

    private var mMessage: ChatMessage? = null

    protected open fun initView() {
        mRenderer.bindTo(this)
        // Left-style bubbles pad only the left edge and right-style ones only the right, each by
        // chat_padding_horizontal; the bottom padding spaces consecutive bubbles.
        val horPadding = if (isLeftStyle) resources.getDimensionPixelSize(R.dimen.chat_padding_horizontal) else 0
        setPadding(horPadding, 0, if (isLeftStyle) 0 else resources.getDimensionPixelSize(R.dimen.chat_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.chat_item_bubble_margin_bottom))
        backgroundColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.white)
        mAvatarView.borderColor = ContextCompat.getColor(context, com.tencent.qbar.R.color.black_4)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Nothing is logged if the view attaches before its first render, since mMessage is still
        // null.
        mMessage?.let {
            OsslogCollect.logChatMessage(OssSourceFrom.Chat.source(),
                    it,
                    OssSourceAction.NewOssAction.NewOss_Exposure)
        }
    }

    /**
     * 是否是左侧气泡样式
     */
    protected val isLeftStyle: Boolean
        get() = mRenderer.isLeftStyle

    /**
     * 聊天文本信息基本渲染
     */
    override fun render(message: ChatMessage) {
        // Stored first, so a later attach logs this message.
        mMessage = message
        if (message.showTime) {
            // 取服务端时间与客户端时间中较晚的一个
            val time = if (message.serverTime > message.clientTime) message.serverTime else message.clientTime
            val date = DateUtil.getChatReadableFormat(time)
            mTimeTextView.text = date
            mTimeTextView.typeface = Typeface.DEFAULT_BOLD
            mTimeTextView.visibility = View.VISIBLE
        } else {
            mTimeTextView.visibility = View.GONE
        }
        // When no user is found for fromVid, the avatar image and click listener are left as they
        // were.
        val user: User? = WRKotlinService.of<UserService>().getUserByUserVid(message.fromVid.toString())
        if (user != null) {
            // The system sender 10000 gets no profile click listener.
            if ("10000" != user.userVid) {
                mAvatarView.setOnClickListener {
                    itemCallback?.goToProfile(user.userVid)
                }
            }
            val options = WRImgLoader.getAvatar(context, user)
            options.into(mAvatarView, com.tencent.weread.qr.R.drawable.avatar_default_medium)
        }
        // The renderer runs last, after the shared time and avatar parts are set.
        mRenderer.render(this, message)
    }

    companion object {
        /**
         * initView is called only after construction finishes, so subclass overrides run on a
         * fully built object.
         */
        fun create(context: Context, renderer: ChatItemRenderer): ChatItemView {
            val view = ChatItemView(context, renderer)
            view.initView()
            return view
        }
    }
}
