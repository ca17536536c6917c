/*
 * Builds a header row from an Account, with an avatar, a bold one-line user name, a smaller info
 * line, an optional logout button and a right-aligned text-and-arrow action. The constructor
 * creates every child and links them through ConstraintLayout constraints keyed by generated view
 * ids. A config object decides the paddings, sizes, margins, action text and whether the logout
 * button exists. After construction, render fills the avatar, name and info text. It hides the
 * info line when GetAccountInfoAction yields nothing.
 */
package com.tencent.calvaza.ui

import android.content.Context
import com.tencent.calvaza.ui.avatar.CircularImageView
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.action.GetAccountInfoAction
import com.tencent.calvaza.util.imgloader.AvatarTarget
import com.tencent.calvaza.util.imgloader.ImageFetcher

import kotlin.math.roundToInt

import org.jetbrains.anko.cb
import org.jetbrains.anko.cc
import org.jetbrains.anko.cd
import org.jetbrains.anko.cg
import org.jetbrains.anko.e

/**
 * The default config is built from the same context, so callers only pass one to override spacing,
 * action text or the logout button.
 */
class AccountInfomationView(context: Context,  config: AccountInformationViewConfig = AccountInformationViewConfig(context)) : _WRConstraintLayout(context), GetAccountInfoAction {

    var avatarView: CircularImageView
    var usernameTextView: TextView
    /**
     * Stays null unless config.showLogout is true, because only then is the button created.
     */
    var logoutView: ImageView? = null
    var infoTextView: TextView
    var rightActionView: StateListDrawableTextView

    init {
        cc.F(this, config.paddingVertical)
        cc.A(this, config.paddingHorizontal)
        // The right action view already carries its own horizontal padding
        cc.C(this, config.paddingHorizontal - cd.G(context, R.dimen.right_arrow_textView_horizontalPadding))

        layoutParams = LayoutParams(cb.Az(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // All ids are generated before any child is added. The user name's constraints already
        // refer to the info text, logout and right action ids while those views do not exist yet.
        val avatarId = View.generateViewId()
        val userNameId = View.generateViewId()
        val infoTextId = View.generateViewId()
        val rightActionId = View.generateViewId()
        val logoutId = View.generateViewId()
        // Generated but never assigned to a view
        View.generateViewId()

        avatarView = circularImageView {
            id = avatarId
        }.lparams(config.avatarSize, config.avatarSize) {
            // Zero is ConstraintLayout's parent id. Tying start, top and bottom to the parent
            // keeps the avatar vertically centred at the left edge.
            leftToLeft = 0
            topToTop = 0
            bottomToBottom = 0
        }

        // A horizontal guideline offset from the top. The info text's bottom is tied to it.
        val guideline = Guideline(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(0, 0).apply {
                orientation = LayoutParams.HORIZONTAL
                guideBegin = cd.E(context, 2)
            }
        }
        addView(guideline)

        usernameTextView = e.At()(context).apply {
            id = userNameId
            textSize = WRUIHelper.textSize(context, 17f)
            typeface = Typeface.DEFAULT_BOLD
            ellipsize = TextUtils.TruncateAt.END
            cg.i(this, 1)
        }.also { addView(it) }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topToTop = 0
            bottomToTop = infoTextId
            leftToRight = avatarId
            // With the logout button, the name ends at that button, which then carries the gap to
            // the action. Without it, the name reaches the right action directly and takes that
            // gap as its own right margin.
            if (config.showLogout) {
                rightToLeft = logoutId
            } else {
                rightToLeft = rightActionId
                rightMargin = config.rightActionMarginLeft
            }
            leftMargin = config.avatarMarginRight
            // Packed chains with a horizontal bias of 0 keep the name and its neighbours grouped
            // to the left. constrainedWidth lets a long name shrink and end in an ellipsis instead
            // of running under the button or arrow.
            verticalChainStyle = LayoutParams.CHAIN_PACKED
            horizontalChainStyle= LayoutParams.CHAIN_PACKED
            horizontalBias = 0f
            constrainedWidth = true
        }

        if (config.showLogout) {
            logoutView = e.Aq()(context).apply {
                id = logoutId
                val padding = cd.G(context, R.dimen.bookshelf_account_logout_padding)
                setPadding(padding, padding, padding, padding)
                background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
                val drawable = Drawables.getDrawable(context, R.drawable.icon_general_logout)!!
                val drawablePressed = Drawables.getDrawable(context, R.drawable.icon_general_logout, R.color.white)
                val drawableDisable = Drawables.getDrawable(context, R.drawable.icon_general_logout)!!.mutate().apply {
                    // 255 × 0.5 = 127.5, which roundToInt turns into 128, so the disabled icon
                    // draws at about half opacity. mutate keeps this alpha off other users of the
                    // same icon.
                    alpha = (255 * 0.5).roundToInt()
                }
                // A StateListDrawable uses the first state that matches. The disabled entry must
                // therefore come before pressed, and the empty default must come last, or it would
                // match every state.
                val stateListDrawable = StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled), drawableDisable)
                    addState(intArrayOf(android.R.attr.state_pressed), drawablePressed)
                    addState(intArrayOf(), drawable)
                }
                setImageDrawable(stateListDrawable)
            }.also { addView(it) }.lparams(cd.G(context, R.dimen.bookshelf_account_logout_width), WRUIHelper.getDrawableHeight(cd.G(context, R.dimen.bookshelf_account_logout_width), 1f)) {
                leftToRight = userNameId
                bottomToBottom = userNameId
                rightToLeft = rightActionId
                leftMargin = config.logoutMarginLeft
                rightMargin = config.rightActionMarginLeft

            }
        }



        infoTextView = e.At()(context).apply {
            id = infoTextId
            textSize = WRUIHelper.textSize(context, 12f)
            ellipsize = TextUtils.TruncateAt.END
        }.also { addView(it) }.lparams(0, cb.AA()) {
            leftToLeft = userNameId
            rightToLeft = rightActionId
            bottomToBottom = guideline.id
            topToBottom = userNameId
            topMargin = config.infoTextMarginTop
            rightMargin = config.rightActionMarginLeft

        }


        rightActionView = StateListDrawableTextView(context, config.rightActionText, R.drawable.icon_arrow, context.resources.getDimensionPixelSize(R.dimen.right_arrow_textView_drawableMargin), StateListDrawableTextView.DrawablePosition.Right).apply {
            drawableWidth = cd.G(context, R.dimen.right_arrow_textView_drawableWidth)
            // The arrow's height is derived from its configured width with a two-thirds ratio.
            drawableHeight = WRUIHelper.getDrawableHeight(drawableWidth, 0.66666666666f)
            cc.F(this, cd.G(context, R.dimen.right_arrow_textView_verticalPadding))
            cc.E(this, cd.G(context, R.dimen.right_arrow_textView_horizontalPadding))
            textView.setTextSize(WRUIHelper.textSize(context, 15f))
            id = rightActionId
        }.also { addView(it) }.lparams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Pinned to the parent's right edge and centred vertically, independent of the other
            // children.
            rightToRight = 0
            bottomToBottom = 0
            topToTop = 0
        }

    }

    fun render(account: Account, imageFetcher: ImageFetcher) {
        imageFetcher.getAvatar(account.avatar, AvatarTarget(avatarView, Drawables.largeAvatar()))
        usernameTextView.text = account.userName
        infoTextView.text = getAccountInfoText(account)
        // Null or empty text sets the view to GONE, so its top margin no longer spaces the name
        // away from the centre.
        infoTextView.visibility = if (!infoTextView.text.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
