/*
 * Builds a vertical card that offers invitations: two headline texts carry the reward day count
 * read from the InviteFriendReward feature, a container holds up to ten invitable users, two
 * tappable rows start a WeChat friend invite or a Moments invite, and a tip text closes the card.
 * Each tap is logged through OsslogCollect and then forwarded to actionListener. The caller sets
 * actionListener and calls render with a user list to fill the container. The item views are inner
 * classes, so they use the outer view's imageFetcher, actionListener and shared invite button
 * background.
 */
package com.tencent.calvaza.exchange.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.qmuiteam.qmui.alpha.QMUIAlphaButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.f_2
import com.tencent.calvaza.feature.InviteFriendReward
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.AvatarView
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.user.friend.model.InviteUser
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import moai.feature.Features

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

import rx.Subscription
import android.view.ViewManager

@SuppressLint("ViewConstructor")
class InviteFriendView(
    context: Context,
    var imageFetcher: ImageFetcher = ImageFetcher(context)
) : _WRLinearLayout(context) {

    /**
     * Every callback is reached through a safe call. A tap made before a listener is set is still
     * logged, but no action follows.
     */
    var actionListener: ActionListener? = null
    /**
     * Horizontal margin for the headline and tip texts. The card itself gets no horizontal
     * padding, so each child sets its own side margins.
     */
    private val spaceHor = h.a(context, R.dimen.content_padding_horizontal_medium)
    private val inviteGradientDrawable = com.qmuiteam.qmui.widget.roundwidget.a().apply {
        // The same instance becomes the background of every item's invite button, so a change to
        // its state shows on all of them.
        orientation = GradientDrawable.Orientation.LEFT_RIGHT
        colors = intArrayOf(Color.parseColor("#E8D7B3"), Color.parseColor("#E8DCC1"))
    }
    /**
     * Background of the whole card, a diagonal gradient from top left to bottom right.
     */
    private val bgGradientDrawable = GradientDrawable().apply {
        orientation = GradientDrawable.Orientation.TL_BR
        colors = intArrayOf(Color.parseColor("#D1B986"), Color.parseColor("#E0D0AB"))
    }

    // White arrow at 75% opacity, shown after the invite entries
    private val arrowDrawable: Drawable? by lazy {
        // mutate gives this view its own drawable state, so the tint and alpha set below do not
        // leak to other users of the same resource.
        val drawable = com.qmuiteam.qmui.util.f_2.a(
            context,
            com.tencent.calvaza.eink.R.drawable.icon_cell_arrow
        )?.mutate()
        com.qmuiteam.qmui.util.f_2.a(drawable, androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white))
        // 0.75 × 255 = 191.25, and toInt truncates that to 191.
        drawable?.alpha = (0.75f * 255f).toInt()
        drawable
    }
    /**
     * Chooses between the Coin and Account variants of the exposure and click log events. logClick
     * reads it at tap time.
     */
    var fromPage: Int = INVITE_PAGE

    companion object {
        const val INVITE_PAGE = 0
        const val COIN_PAGE = 1
    }

    private val mInviteCardTips: TextView
    private val mInviteCardTipsDay: TextView
    /**
     * Assigned inside a nested ankoView lambda, where Kotlin forbids initializing a val. It is
     * kept so that render can relabel the WeChat row.
     */
    private lateinit var mInviteWeChatItemTextView: TextView
    private val mInviteLayoutContainer: ViewGroup
    private val mInviteTipTv: WRTextView
    private val mAdapter: FriendsAdapter

    init {
        orientation = VERTICAL

        // The reward day count as a string. It fills both the second headline and the tip text.
        val freeCardDays = Features.get<Any>(InviteFriendReward::class.java).toString()

        radius = h.b(context, 16)
        // Only vertical padding is set here; horizontal spacing comes from the children's margins.
        setPadding(0, h.b(context, 19), 0, h.b(context, 21))
        setBackgroundDrawable(bgGradientDrawable)

        mInviteCardTips = textView {
            textSize = 14f
            textColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
        }.lparams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ) {
            leftMargin = spaceHor
            rightMargin = spaceHor
        }

        mInviteCardTipsDay = textView {
            textSize = 18f
            textColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
        }.lparams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ) {
            topMargin = h.b(context, 6)
            leftMargin = spaceHor
            rightMargin = spaceHor
        }

        // In both headlines the middle argument carries the number, and the outer arguments are
        // the text around it.
        mInviteCardTips.text = WRUIUtil.getDinCharSequence("邀请新用户和 ", "30", " 天未阅读用户")
        mInviteCardTipsDay.text = WRUIUtil.getDinCharSequence("得 ", freeCardDays, " 天无限卡")

        // Empty at construction. FriendsAdapter fills it on each render.
        mInviteLayoutContainer = linearLayout {
            orientation = LinearLayout.VERTICAL
        }.lparams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ) {
            topMargin = h.b(context, 10)
        }
        mAdapter = FriendsAdapter(context, mInviteLayoutContainer)

        // The row for a WeChat invite not tied to a listed user. The whole row is the click
        // target, so a tap on the icon or on the label does the same thing.
        ankoView({ _WRLinearLayout(it) }, 0) {
            val linearLayout = this
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isChangeAlphaWhenPress = true
            // The click is logged before the listener call, so it is recorded even when no
            // listener is set.
            setOnClickListener {
                logClick()
                actionListener?.inviteWeChatFriend(null)
            }
            ankoView({ CircularImageView(it) }, 0) {
                setImageResource(com.tencent.calvaza.eink.R.drawable.icon_share_wechat_exchange)
                setBackgroundResource(com.tencent.calvaza.eink.R.drawable.avatar_circle_background)
                scaleType = ImageView.ScaleType.CENTER
            }.lparams(h.b(linearLayout.context, 36), h.b(linearLayout.context, 36))

            mInviteWeChatItemTextView = ankoView({ QMUIAlphaTextView(it) }, 0) {
                textSize = 16f
                textColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
                text = h.a(false, h.b(context, 8), "邀请微信朋友", arrowDrawable)
            }.lparams {
                leftMargin = h.b(linearLayout.context, 14)
            }
        }.lparams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            h.b(context, 64)
        ) {
            leftMargin = h.b(context, 20)
            rightMargin = h.b(context, 20)
        }

        // Same layout as the WeChat row, but its tap calls inviteToMoment. No reference to its
        // label is kept, so the label never changes.
        ankoView({ _WRLinearLayout(it) }, 0) {
            val linearLayout = this
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            isChangeAlphaWhenPress = true
            setOnClickListener {
                logClick()
                actionListener?.inviteToMoment()
            }
            ankoView({ CircularImageView(it) }, 0) {
                setImageResource(com.tencent.calvaza.eink.R.drawable.icon_share_moments_exchange)
                setBackgroundResource(com.tencent.calvaza.eink.R.drawable.avatar_circle_background)
                scaleType = ImageView.ScaleType.CENTER
            }.lparams(h.b(linearLayout.context, 36), h.b(linearLayout.context, 36))

            ankoView({ QMUIAlphaTextView(it) }, 0) {
                textSize = 16f
                textColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white)
                text = h.a(false, h.b(context, 8), "到朋友圈邀请", arrowDrawable)
            }.lparams {
                leftMargin = h.b(linearLayout.context, 14)
            }
        }.lparams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            h.b(context, 64)
        ) {
            leftMargin = h.b(context, 20)
            rightMargin = h.b(context, 20)
        }

        // These exposure events are reported once per constructed view, not once per render.
        OsslogCollect.logReport(OsslogDefine.InviteFriend.SHOW_EXCHANGE_ENTER)
        if (fromPage == COIN_PAGE) {
            OsslogCollect.logReport(OsslogDefine.InviteFriend.Invite_Friend_Coin_Exp)
        } else {
            OsslogCollect.logReport(OsslogDefine.InviteFriend.Invite_Friend_Account_Exp)
        }
        mInviteTipTv = ankoView({ WRTextView(it) }, 0) {
            textColor = androidx.core.content.a.a(context, com.tencent.calvaza.eink.R.color.read_time_invite_tips)
            textSize = 11f
            gravity = Gravity.CENTER_HORIZONTAL
            // The resource string is a format pattern. freeCardDays is inserted as its argument.
            text =
                String.format(
                    resources.getString(com.tencent.calvaza.eink.R.string.invite_friend_get_credits_desc),
                    freeCardDays
                )
            setLineSpacing(h.b(context, 3).toFloat(), 1f)
            alpha = 0.5f
        }.lparams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
            topMargin = h.b(context, 8)
            leftMargin = spaceHor
            rightMargin = spaceHor
        }
    }

    /**
     * Shared by both invite rows. It picks the Coin event only when fromPage equals COIN_PAGE, and
     * the Account event for any other value.
     */
    fun logClick() {
        if (fromPage == COIN_PAGE) {
            OsslogCollect.logReport(OsslogDefine.InviteFriend.Invite_Friend_Coin_Clk)
        } else {
            OsslogCollect.logReport(OsslogDefine.InviteFriend.Invite_Friend_Account_Clk)
        }
    }

    /**
     * Replaces the listed users with the new list. For example, 15 users give len = min(15, 10) =
     * 10: ten items are added and ten pairs of exposure events are logged, while the last five
     * users are neither shown nor logged.
     */
    fun render(inviteUsers: List<InviteUser>) {
        // Cleared first, so users from an earlier render do not pile up.
        mAdapter.clear()
        var i = 0
        val len = Math.min(inviteUsers.size, 10)
        while (i < len) {
            mAdapter.addItem(inviteUsers[i])
            OsslogCollect.logNewOssClickStream(
                OssSourceFrom.ReadTimeExchange,
                "InviteBack",
                OssSourceAction.NewOssAction.NewOss_Exposure,
                inviteUsers[i].user?.userVid)
            OsslogCollect.logReport(OsslogDefine.InviteFriend.Share_to_Single_WechatFriend_Exp)
            i++
        }
        // Runs once, after every item has been added.
        mAdapter.setup()
        // Once at least one user is listed, the general WeChat row is relabelled to invite the
        // other friends. An empty list leaves the label as it is.
        if (inviteUsers.isNotEmpty()) {
            mInviteWeChatItemTextView.text = h.a(
                false, h.b(context, 8),
                "邀请其他朋友", arrowDrawable)
        }
    }

    /**
     * Connects each InviteUser to a FriendsItemView inside the container.
     */
    inner class FriendsAdapter(var context: Context, parentView: ViewGroup) :
        f_2<InviteUser, FriendsItemView>(parentView) {
        override fun bind(item: InviteUser, view: FriendsItemView, position: Int) {
            view.render(item)
        }

        /**
         * parentView is not used; each view is built with the adapter's context.
         */
        override fun createView(parentView: ViewGroup): FriendsItemView {
            return FriendsItemView(context)
        }
    }

    /**
     * One row per invitable user: avatar on the left, invite button on the right, and name over
     * last-read info between them.
     */
    inner class FriendsItemView(context: Context) : _WRConstraintLayout(context) {
        private val mCover: AvatarView
        private val mNameView: WRQQFaceView
        private val mInfoView: TextView
        private val mInviteBtn: QMUIAlphaButton

        init {
            // Created before the name view, because the name view's constraints read this id.
            mCover = ankoView({ AvatarView(it) }, 0) {
                id = p.a()
            }.lparams(h.b(context, 36), h.b(context, 36)) {
                topToTop = ConstraintSet.PARENT_ID
                leftToLeft = ConstraintSet.PARENT_ID
                leftMargin = h.b(context, 20)
                topMargin = h.b(context, -1)
                bottomToBottom = ConstraintSet.PARENT_ID
            }

            // Created before the name view for the same reason: the name view's right edge is
            // constrained to this id.
            mInviteBtn = ankoView({ QMUIAlphaButton(it) }, 0) {
                id = View.generateViewId()
                text = "邀 请"
                textSize = 13f
                gravity = Gravity.CENTER
                background = inviteGradientDrawable
            }.lparams(h.b(context, 64), h.b(context, 28)) {
                topToTop = ConstraintSet.PARENT_ID;
                bottomToBottom = ConstraintSet.PARENT_ID;
                rightToRight = ConstraintSet.PARENT_ID;
                leftMargin = h.b(context, 14)
                topMargin = h.b(context, 18);
                rightMargin = h.b(context, 20);
                bottomMargin = h.b(context, 18);
            }

            mNameView = ankoView({ WRQQFaceView(it) }, 0) {
                id = View.generateViewId()
                setTextSize(h.c(context, 16)) // px, as QMUIQQFaceView sizes its text
                setTextColor(androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_white))
                setSingleLine(true)
                ellipsize = TextUtils.TruncateAt.END
            }.lparams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                topToTop = ConstraintSet.PARENT_ID
                leftToRight = mCover.id
                rightToLeft = mInviteBtn.id
                rightMargin = h.b(context, 20)
                topMargin = h.b(context, 10)
                leftMargin = h.b(context, 14)
            }

            mInfoView = ankoView({ WRTextView(it) }, 0) {
                textSize = 11f
                textColor = androidx.core.content.a.a(context, com.tencent.calvaza.aidl.R.color.config_color_75_white)
            }.lparams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
                leftToLeft = mNameView.id
                rightToRight = mNameView.id
                topToBottom = mNameView.id
                topMargin = h.b(context, 3)
            }
        }

        /**
         * Each call replaces the button's click listener, so the button always acts on the user
         * passed most recently.
         */
        fun render(inviteUser: InviteUser) {
            mInviteBtn.setOnClickListener {
                OsslogCollect.logReport(OsslogDefine.InviteFriend.Share_to_Single_WechatFriend_Exp)
                OsslogCollect.logNewOssClickStream(
                    OssSourceFrom.ReadTimeExchange,
                    "InviteBack",
                    OssSourceAction.NewOssAction.NewOss_Open,
                    inviteUser.user?.userVid)
                // Passes the specific user, unlike the general row, which passes null.
                actionListener?.inviteWeChatFriend(inviteUser)
            }
            mCover.renderAvatar(inviteUser.user, object : AvatarView.AvatarHandler {
                // The avatar URL comes from the captured inviteUser, not from the user parameter.
                // The returned Subscription is whatever imageFetcher.getAvatar returns.
                override fun renderAvatar(targetView: ImageView, user: User?): Subscription? {
                    return imageFetcher
                        .getAvatar(
                            inviteUser.user?.avatar,
                            AvatarTarget(targetView, Drawables.mediumAvatar())
                        )
                }

                // Passes the user it receives to goToProfile.
                override fun onAvatarClick(user: User?) {
                    actionListener?.goToProfile(user)
                }
            })
            mNameView.text = inviteUser.user?.name
            // Built from lastLoginDays, the number of days since the user last read.
            mInfoView.text = "上次阅读 ${inviteUser.lastLoginDays}天前";
        }
    }

    interface ActionListener {
        fun goToProfile(user: User?)

        /** Invite to WeChat: one friend of the list, or (null) any friend. */
        fun inviteWeChatFriend(inviteUser: InviteUser?)

        /** Invite through the WeChat moments. */
        fun inviteToMoment()
    }
}

/**
 * Lets Anko layouts declare this view by calling inviteFriendView. The init block runs on the new
 * view after its constructor has finished.
 */
fun ViewManager.inviteFriendView(init: InviteFriendView.() -> Unit): InviteFriendView {
    return ankoView({ InviteFriendView(it) }, theme = 0, init = init)
}
