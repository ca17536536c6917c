/*
 * Builds, in code, a ConstraintLayout row describing an account: a circular avatar at the left, a
 * user name above an info line, an optional logout icon after the name, and a text-with-arrow
 * action at the right edge. Every size, margin, the action text and whether the logout icon exists
 * come from the config, read once in init. render() then fills the avatar, name and info line for
 * an Account. The info text comes from getAccountInfoText, which this class gets through
 * GetAccountInfoAction.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.ui.avatar.CircularImageView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.imgloader.AvatarTarget
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIHelper
import com.tencent.calvaza.util.action.GetAccountInfoAction

import org.jetbrains.anko.imageView
import org.jetbrains.anko.textView

/**
 * With no config passed, one is built from this context's resource defaults.
 */
class AccountInformationView(context: Context, config: AccountInformationViewConfig = AccountInformationViewConfig(context)) : _WRConstraintLayout(context), GetAccountInfoAction {
    var avatarView: CircularImageView
    var usernameTextView: TextView
    var infoTextView: TextView
    var rightActionView: StateListDrawableTextView
    var logoutView: ImageView?

    init {
        h.h(this, config.paddingVertical)
        h.e(this, config.paddingHorizontal)
        // The right value subtracts right_arrow_textView_horizontalPadding, the same dimen
        // rightTextView applies to the action view's own sides.
        h.f(this, config.paddingHorizontal - h.a(context, R.dimen.right_arrow_textView_horizontalPadding))

        layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)

        // All ids are generated before any child exists, because constraints point at views made
        // later: the name refers to the info, logout and action ids.
        val avatarViewId = View.generateViewId()
        val usernameTextViewId = View.generateViewId()
        val infoTextViewId = View.generateViewId()
        val rightActionViewId = View.generateViewId()
        val logoutViewId = View.generateViewId()

        // Pinned to parent top and bottom, the square avatar is centred vertically on the left.
        avatarView = circularImageView {
            id = avatarViewId
        }.lparams(config.avatarSize, config.avatarSize) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }

        // A horizontal guideline placed by guideEnd, measured up from the parent's bottom; the
        // info line's bottom is tied to it.
        val guilde = Guideline(context).apply {
            id = View.generateViewId()
            layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                orientation = ConstraintLayout.LayoutParams.HORIZONTAL
                guideEnd = h.b(context, 2)
            }
        }
        addView(guilde)


        usernameTextView = textView {
            id = usernameTextViewId
            textSize = WRUIHelper.textSize(context, 17f)
            typeface = Typeface.DEFAULT_BOLD
            ellipsize = TextUtils.TruncateAt.END
            setLines(1)
        }.lparams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            // Name (bottomToTop info) and info (topToBottom name) form a vertical chain. It is
            // packed, so the two lines stay together as one block between parent top and the
            // guideline.
            bottomToTop = infoTextViewId
            leftToRight = avatarViewId

            // 不显示 logout 图标时约束到 rightActionView
            if(config.showLogout) {
                // The gap to the action view is then the logout icon's own right margin.
                rightToLeft = logoutViewId
            } else {
                rightToLeft = rightActionViewId
                rightMargin = config.rightActionMarginLeft
            }

            leftMargin = config.avatarMarginRight
            // With logout shown, the icon's leftToRight back to the name makes a horizontal chain.
            // Packing it keeps the icon right after the name text instead of spreading the two
            // apart.
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            verticalWeight = 0.0f
            // Lets the WRAP_CONTENT name obey its constraints, so a long name ellipsizes instead
            // of running under the icon or action.
            constrainedWidth = true
        }

        if(config.showLogout) {
            // The icon exists only when showLogout is true; otherwise logoutView is null and
            // callers must check.
            logoutView = imageView {
                id = logoutViewId
                val edge = h.a(context, com.tencent.calvaza.eink.R.dimen.bookshelf_account_logout_padding)
                setPadding(edge, edge, edge, edge)
                background = androidx.core.content.a.c(context, com.tencent.calvaza.eink.R.drawable.eink_s_normal_bg_drawable)
                val cacheBlackDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_general_logout)!!
                // tinted mutates before tinting, so this white copy does not recolour the black
                // one fetched above.
                val cacheWhiteDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_general_logout)!!
                        .tinted(com.tencent.calvaza.aidl.R.color.white)

                // A third, mutated copy for the disabled state, faded by alpha(127.5), which
                // becomes 127 after toInt.
                val normalStateDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_general_logout)!!.mutate()
                // StateListDrawable uses the first state set that matches, in the order added.
                // Disabled gives the faded icon and pressed the white one. The empty set matches
                // anything, so it must come last or it would hide the other two.
                val drawable = StateListDrawable()
                drawable.addState(intArrayOf(-android.R.attr.state_enabled), normalStateDrawable.alpha(127.5))
                drawable.addState(intArrayOf(android.R.attr.state_pressed), cacheWhiteDrawable)
                drawable.addState(intArrayOf(), cacheBlackDrawable)
                setImageDrawable(drawable)


            }.lparams(h.a(context, com.tencent.calvaza.eink.R.dimen.bookshelf_account_logout_width), WRUIHelper.getDrawableHeight(h.a(context, com.tencent.calvaza.eink.R.dimen.bookshelf_account_logout_width), 1f)) {
                leftToRight = usernameTextViewId
                // Aligning bottoms sets the icon on the name's line rather than centring it on the
                // row.
                bottomToBottom = usernameTextViewId
                rightToLeft = rightActionViewId
                leftMargin = config.logoutMarginLeft
                rightMargin = config.rightActionMarginLeft
            }
        } else {
            logoutView = null
        }

        // Width 0 fills the span from the name's left edge to the action view's left, minus
        // rightActionMarginLeft.
        infoTextView = textView {
            id = infoTextViewId
            textSize = WRUIHelper.textSize(context, 12f)
            ellipsize = TextUtils.TruncateAt.END
        }.lparams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
            topToBottom = usernameTextViewId
            leftToLeft = usernameTextViewId
            rightToLeft = rightActionViewId
            // Tying the bottom to the guideline closes the vertical chain started by the name.
            bottomToBottom = guilde.id

            topMargin = config.infoTextMarginTop
            rightMargin = config.rightActionMarginLeft
        }


        // The action sits on the right edge, centred vertically; name, logout and info all end
        // against it.
        rightActionView = rightTextView(config.rightActionText) {
            id = rightActionViewId
        }.lparams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        }
    }

    fun render(account: Account, imageFetcher: ImageFetcher) {
        // The avatar goes to a target wrapping avatarView, with Drawables.largeAvatar() passed
        // alongside.
        imageFetcher.getAvatar(account.avatar, AvatarTarget(avatarView, Drawables.largeAvatar()))
        usernameTextView.text = account.userName
        infoTextView.text = getAccountInfoText(account)
        // Null or empty info text makes the line GONE, so the view does not keep an empty line's
        // space.
        infoTextView.visibility = if (infoTextView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }


    /**
     * The right-side action: its text with the right arrow after it, sized and padded like the
     * app's other right-arrow text views, added to this layout (lparams are set by the caller).
     */
    private fun rightTextView(text: String, init: StateListDrawableTextView.() -> Unit): StateListDrawableTextView {
        val view = StateListDrawableTextView(context, text, R.drawable.icon_arrow,
                context.resources.getDimensionPixelSize(R.dimen.right_arrow_textView_drawableMargin),
                StateListDrawableTextView.DrawablePosition.Right).apply {
            drawableWidth = h.a(context, R.dimen.right_arrow_textView_drawableWidth)
            // The arrow's height comes from its width with a 2:3 ratio, through
            // WRUIHelper.getDrawableHeight.
            drawableHeight = WRUIHelper.getDrawableHeight(drawableWidth, 0.66666666666f)
            h.h(this, h.a(context, R.dimen.right_arrow_textView_verticalPadding))
            val horizontalPadding = h.a(context, R.dimen.right_arrow_textView_horizontalPadding)
            h.e(this, horizontalPadding)
            h.f(this, horizontalPadding)
            textView.setTextSize(WRUIHelper.textSize(context, 15f))
            // The caller's block runs after these defaults, so it can override them; the caller
            // sets the id here.
            init()
        }
        // Added before returning, so the caller's lparams block applies to a child already in this
        // layout.
        addView(view)
        return view
    }

    /** This drawable (mutated, so the resource's other users keep theirs) tinted with the colour resource. */
    private fun Drawable.tinted(@ColorRes colorRes: Int): Drawable =
            mutate().also { it.setTint(ContextCompat.getColor(context, colorRes)) }

    /** This drawable with the alpha (0 to 255) set; alpha is a property of the drawable itself. */
    private fun Drawable.alpha(alpha: Double): Drawable =
            also { it.alpha = alpha.toInt() }
}
