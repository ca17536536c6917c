/*
 * A single-line comment row, cut off with an ellipsis at the end. It shows the author name, an
 * optional reply-target name after the review_reply string, then ": " and the content. Each name
 * is a clickable span that reports taps through Callback. setComment builds the whole text and
 * stores the comment and its position. Each span's click handler keeps the author or reply user
 * from that call. Enabled and pressed changes go to a lazily created alpha helper, whose flags the
 * two setChangeAlpha methods set.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.util.TypedValue

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import com.qmuiteam.qmui.alpha.a
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.h.f_2
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.user.UserHelper

class FeedCommentItemView(context: Context) : WRQQFaceView(context) {

    /**
     * Nullable. While unset, tapping a name does nothing.
     */
    var callback: Callback? = null
    private var comment: Comment? = null
    private val mAlphaViewHelper: a by lazy {
        a(this)
    }
    private val linkPressedColor: Int
    private val linkNormalColor: Int
    /**
     * Stays -1 until setComment stores a position.
     */
    private var commentPos: Int = -1

    init {
        linkNormalColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_gray_3)
        // The pressed link color is the same gray passed through h.a with 0.5f.
        linkPressedColor = h.a(androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_gray_3), 0.5f)
        setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.config_color_gray_5))
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (h.c(context, 12)).toFloat())
    }

    interface Callback {
        /**
         * 点击评论某个用户的回调
         * @param user  被点击的用户
         * @param isReplyUser 是否为被回复用户
         */
        fun onUserClick(user: User, isReplyUser: Boolean)
    }

    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        mAlphaViewHelper.a(changeAlphaWhenDisable)
    }

    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        mAlphaViewHelper.b(changeAlphaWhenPress)
    }

    fun setComment(comment: Comment, commentPos: Int) {
        this.comment = comment
        this.commentPos = commentPos
        val author = comment.author
        val content = comment.content
        val replyUser = comment.replyUser
        val userNameShowForMySelf: String
        var vSuffix = ""
        // With no author, both the name and the badge stay empty, so the first span covers zero
        // characters.
        if (null != author) {
            userNameShowForMySelf = UserHelper.getUserNameShowForMySelf(author)
            if (author.isV) {
                // The tag is appended right after the name, inside the same clickable span.
                vSuffix = "[vf_sm]"
            }
        } else {
            userNameShowForMySelf = ""
        }
        var replyUserNameShowForMySelf = ""
        var replyVSuffix = ""
        // An Int used as a flag: 1 means the reply section is appended.
        var hasReplyUser = 0
        // A reply user whose name is null is treated as no reply user, so the whole reply section
        // is skipped.
        if (replyUser != null && replyUser.name != null) {
            replyUserNameShowForMySelf = UserHelper.getUserNameShowForMySelf(replyUser)
            if (replyUser.isV) {
                replyVSuffix = "[vf_sm]"
            }
            hasReplyUser = 1
        }


        val spanBuilder = SpannableStringBuilder()
        spanBuilder.append(userNameShowForMySelf)
        spanBuilder.append(vSuffix)
        spanBuilder.setSpan(object : f_2(linkNormalColor, linkPressedColor, 0, 0) {
            override fun onSpanClick(widget: View?) {
                if (null != author) {
                    callback?.onUserClick(author, false)
                }
            }
        }, 0, spanBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val spaceAndReviewReply: String = " " + resources.getString(com.tencent.calvaza.eink.R.string.review_reply) + " "
        if (0 != hasReplyUser) {
            spanBuilder.append(spaceAndReviewReply)
            // start is taken after the separator, so only the reply name and its badge are
            // clickable, not the review_reply text.
            val start = spanBuilder.length
            spanBuilder.append(replyUserNameShowForMySelf)
            spanBuilder.append(replyVSuffix)
            spanBuilder.setSpan(object : f_2(linkNormalColor, linkPressedColor, 0, 0) {
                override fun onSpanClick(widget: View?) {
                    if (null != replyUser) {
                        callback?.onUserClick(replyUser, true)
                    }
                }
            }, start, spanBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        // The separator and the content sit outside every span, so tapping the comment body never
        // calls the callback.
        spanBuilder.append(": ")
        spanBuilder.append(content)
        text = spanBuilder
    }

    override fun setEnabled(enabled: Boolean) {
        // The base state is updated first, then passed to the alpha helper.
        super.setEnabled(enabled)
        mAlphaViewHelper.a(this, enabled)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        mAlphaViewHelper.b(this, pressed)
    }
}
