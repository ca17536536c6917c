package com.tencent.calvaza.notification.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.qqface.WRCommonDrawableIcon
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher
import rx.Subscription

/**
 * One notification row: the sender's avatar, then the sender's name with the action message, the
 * comment or quoted content, and the time. Unread rows show their name in bold until clicked.
 * The row's ViewModel is its tag, so a list's recycler listener can hide the avatar of a row that
 * leaves the screen.
 */
open class NotificationItemView(context: Context) : LinearLayout(context), NotificationBaseItem {

    /** The row's parts; the avatar hides when the row is recycled, and shows when bound again. */
    class ViewModel(
        val avatarView: AvatarHolder,
        val titleView: TextView,
        val contentView: TextView,
        val timeView: TextView
    )

    /** The avatar image and the request that fills it. */
    class AvatarHolder(val imageView: ImageView) {
        internal var subscription: Subscription? = null

        fun show() {
            imageView.visibility = View.VISIBLE
        }

        /** Stops the pending request and empties the image. */
        fun hide() {
            subscription?.unsubscribe()
            subscription = null
            imageView.setImageDrawable(null)
            imageView.visibility = View.INVISIBLE
        }
    }

    val viewModel: ViewModel
    /** Taps on the avatar or the name go here with the sender. */
    var onUserClick: ((User) -> Unit)? = null
    private var user: User? = null

    init {
        orientation = HORIZONTAL
        val padding = UIUtil.dpToPx(16)
        setPadding(padding, UIUtil.dpToPx(12), padding, UIUtil.dpToPx(12))

        val avatarSize = UIUtil.dpToPx(40)
        val avatar = CircularImageView(context)
        addView(avatar, LayoutParams(avatarSize, avatarSize))

        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
            leftMargin = UIUtil.dpToPx(12)
            gravity = Gravity.CENTER_VERTICAL
        })
        val title = textView(context, 15f, 2)
        val content = textView(context, 14f, 3)
        val time = textView(context, 12f, 1)
        texts.addView(title)
        texts.addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = UIUtil.dpToPx(4)
        })
        texts.addView(time, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = UIUtil.dpToPx(4)
        })

        viewModel = ViewModel(AvatarHolder(avatar), title, content, time)
        tag = viewModel
        val userClick = View.OnClickListener { user?.let { onUserClick?.invoke(it) } }
        avatar.setOnClickListener(userClick)
    }

    private fun textView(context: Context, sizeSp: Float, maxLines: Int) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        this.maxLines = maxLines
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Shows [item]. [clicked] items read as read. Every part is set or cleared, so a reused row
     * shows nothing of the item before.
     */
    open fun render(item: NotificationItem, imageFetcher: ImageFetcher?, clicked: Boolean) {
        val sender = item.user
        user = sender

        val avatar = viewModel.avatarView
        avatar.hide()
        avatar.show()
        if (sender != null && imageFetcher != null) {
            avatar.subscription = imageFetcher.getAvatar(sender, UIUtil.dpToPx(40),
                AvatarTarget(avatar.imageView, Drawables.mediumAvatar()))
        }

        var name: CharSequence = UserHelper.getUserNameShowForMySelf(sender)
        if (sender != null && sender.isV) {
            name = WRCommonDrawableIcon.generateVerifySmall(context, name, false)
        }
        val title = android.text.SpannableStringBuilder(name)
        val msg = item.msg
        if (!msg.isNullOrEmpty()) {
            if (title.isNotEmpty()) title.append(' ')
            title.append(msg)
        }
        viewModel.titleView.text = title
        val unread = !item.isRead && !clicked
        viewModel.titleView.setTypeface(null, if (unread) Typeface.BOLD else Typeface.NORMAL)

        // The comment when there is one, else the content it is about.
        val content: String? = when {
            item.isContentDeleted || item.isReviewDelete -> null
            !item.comment.isNullOrEmpty() -> item.comment
            else -> item.reviewContent
        }
        viewModel.contentView.text = content ?: ""
        viewModel.contentView.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE

        viewModel.timeView.text = DateUtil.getReadableFormat(item.updateTime)
    }

    override fun recycle() {
        viewModel.avatarView.hide()
    }
}
