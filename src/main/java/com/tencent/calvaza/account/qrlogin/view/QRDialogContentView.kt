/*
 * Builds the content of the QR dialogs in code: a white, black-bordered, rounded card holding a
 * title, a subtitle, a close button and a square slot beneath them. The QR image, a loading
 * spinner, a half-white mask and an error message with a retry button are all pinned to that slot.
 * Later children draw above earlier ones, so when the mask and error views are shown they cover
 * the image and the spinner. Callers change state only through showLoading, hideLoading, showError
 * and hideError, which switch visibility and never remove views.
 */
package com.tencent.calvaza.account.qrlogin.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.tencent.calvaza.account.R
import com.tencent.calvaza.ui._WRConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.InfiniteLoadingView
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRStateListImageView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.UIUtil

import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.textColor

/**
 * Every child is created and added once in init; the public fields expose the title, subtitle,
 * image and close button so callers can fill them in or wire them up.
 */
class QRDialogContentView(context: Context) : _WRConstraintLayout(context) {
    private val failMask: View
    private val failMessage: WRTextView
    private val retryButton: WRButton
    private val loadingContainer: _WRConstraintLayout
    /**
     * lateinit because the spinner is created inside the loading container's init block;
     * showLoading and hideLoading depend on that assignment having already run.
     */
    private lateinit var loadingView: InfiniteLoadingView
    val titleView: WRTextView
    val subTitleView: WRTextView
    val imageView: ImageView
    private val location: View
    val closeButton: WRStateListImageView

    init {
        val radius = h.b(context, 16)
        val width = h.a(context, com.tencent.calvaza.eink.R.dimen.pay_dialog_width)
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        setBorderColor(ContextCompat.getColor(context, R.color.black))
        setBorderWidth(h.a(context, R.dimen.border_width))
        setRadius(radius)
        // A freshly built view normally has no layout params yet, so the elvis branch creates
        // them; if params already exist, only their width and height are overwritten.
        layoutParams = layoutParams?.apply {
            this.width = width
            this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } ?: ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // ankoView with theme 0 builds the view, runs the first block and adds the view to this
        // layout; the following apply then attaches constraint params to the child that is already
        // added.
        titleView = ankoView({ WRTextView(it) }, 0) {
            id = p.a()
            textColor = ContextCompat.getColor(context, R.color.black)
            textSize = 22f
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { lp ->
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

                lp.topMargin = h.b(context, 24)
            }
        }

        subTitleView = ankoView({ WRTextView(it) }, 0) {
            id = View.generateViewId()
            textColor = ContextCompat.getColor(context, R.color.black)
            textSize = 15f
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { lp ->
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                lp.topToBottom = titleView.id
                lp.topMargin = h.b(context, 1)
            }
        }

        closeButton = ankoView({ WRStateListImageView(it) }, 0) {
            setPadding(h.b(this.context, 4), h.b(this.context, 4),
                h.b(this.context, 4), h.b(this.context, 4))
            // The !! calls throw during construction if the icon cannot be loaded; the pressed
            // variant is requested with the white color resource.
            val normalDrawable = Drawables.getDrawable(this.context,
                com.tencent.calvaza.eink.R.drawable.icon_close)!!
            val pressDrawable = Drawables.getDrawable(this.context,
                com.tencent.calvaza.eink.R.drawable.icon_close, R.color.white)
            val disableDrawable = Drawables.getDrawable(this.context,
                com.tencent.calvaza.eink.R.drawable.icon_close)!!.mutate()
            disableDrawable.alpha = 127

            // StateListDrawable picks the first entry whose states match. A disabled button
            // therefore shows the faded icon even while it is pressed, and the empty array matches
            // anything, so it must stay last as the fallback.
            val selector = StateListDrawable()
            selector.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
            selector.addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
            selector.addState(intArrayOf(), normalDrawable)
            setImageDrawable(selector)

            background = context.getDrawable(R.drawable.eink_s_normal_bg_drawable)
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { lp ->
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID

                lp.topMargin = h.b(context, 20)
                lp.rightMargin = h.b(context, 20)
            }
        }

        // the QR image, loading and error views are all stacked on this placeholder
        val flowID = View.generateViewId()
        location = ankoView({ View(it) }, 0) {
            id = View.generateViewId()
            visibility = View.VISIBLE
        }.apply {
            // The overlays below reuse this same size and bind all four of their edges to the
            // slot's edges, so each one lines up with the slot exactly.
            val size = h.b(context, 276)
            layoutParams = ConstraintLayout.LayoutParams(size, size).also { lp ->
                lp.topToBottom = subTitleView.id
                lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                lp.bottomToTop = flowID

                lp.bottomMargin = h.b(context, 12)
                lp.topMargin = h.b(context, 2)
            }
        }

        imageView = ankoView({ ImageView(it) }, 0) {
            visibility = View.GONE
        }.apply {
            val size = h.b(context, 276)
            layoutParams = ConstraintLayout.LayoutParams(size, size).also { lp ->
                lp.leftToLeft = location.id
                lp.rightToRight = location.id
                lp.topToTop = location.id
                lp.bottomToBottom = location.id
            }
        }

        loadingContainer = ankoView({ _WRConstraintLayout(it) }, 0) {
            // The local extension adds the spinner to the container and stores it in loadingView
            // from inside its init block; constraints to all four parent edges centre it in the
            // container.
            infiniteLoadingView {
                loadingView = this
            }.apply {
                layoutParams = ConstraintLayout.LayoutParams(h.b(this.context, 48),
                    h.b(this.context, 48)).also { lp ->
                    lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
        }.apply {
            val size = h.b(context, 276)
            layoutParams = ConstraintLayout.LayoutParams(size, size).also { lp ->
                lp.leftToLeft = location.id
                lp.rightToRight = location.id
                lp.topToTop = location.id
                lp.bottomToBottom = location.id
            }
        }

        // Added after the image and the loading container, so when it is visible it is drawn on
        // top of them and dims whatever lies underneath with the half-white color.
        failMask = ankoView({ View(it) }, 0) {
            setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.half_white))
            visibility = View.GONE
        }.apply {
            val size = h.b(context, 276)
            layoutParams = ConstraintLayout.LayoutParams(size, size).also { lp ->
                lp.leftToLeft = location.id
                lp.rightToRight = location.id
                lp.topToTop = location.id
                lp.bottomToBottom = location.id
            }
        }

        // The button's id is generated first so that failMessage can point its bottom at the
        // button before the button exists. failMessage's top is tied to the slot's top and the
        // button's bottom to the slot's bottom, forming a vertical chain centred in the slot.
        val failMessageId = View.generateViewId()
        failMessage = ankoView({ WRTextView(it) }, 0) {
            id = View.generateViewId()
            textColor = ContextCompat.getColor(context, R.color.black)
            textSize = 17f
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also { lp ->
                lp.leftToLeft = location.id
                lp.rightToRight = location.id
                lp.topToTop = location.id
                lp.bottomToTop = failMessageId

                lp.bottomMargin = h.b(context, 14)
                lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        }

        retryButton = ankoView({ WRButton(it) }, 0) {
            id = failMessageId
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            textSize = 16f
            gravity = Gravity.CENTER
            background = UIUtil.DrawableTools.getCommonButtonBackgroundDrawable(this.context, true, h.b(this.context, 8))
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(h.b(context, 160), h.b(context, 44)).also { lp ->
                lp.leftToLeft = location.id
                lp.rightToRight = location.id
                lp.topToBottom = failMessage.id
                lp.bottomToBottom = location.id

                lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            }
        }
    }

    /**
     * Theme id 0 builds the spinner with the given context; any other value wraps the context in a
     * ContextThemeWrapper so that theme's attributes apply.
     */
    private inline fun ViewManager.infiniteLoadingView(themeId: Int = 0, init: InfiniteLoadingView.() -> Unit): InfiniteLoadingView {
        return ankoView({ ctx ->
            if (themeId == 0) {
                InfiniteLoadingView(ctx)
            } else {
                InfiniteLoadingView(ContextThemeWrapper(ctx, themeId))
            }
        }, 0, init)
    }

    /**
     * Only hides the error views; it does not show the loading spinner or the image, so callers
     * must set the next state themselves.
     */
    fun hideError() {
        failMask.visibility = View.GONE
        failMessage.visibility = View.GONE
        retryButton.visibility = View.GONE
    }

    fun hideLoading() {
        loadingContainer.visibility = View.GONE
        loadingView.visibility = View.GONE
    }

    /**
     * Hides loading first so the spinner does not sit under the mask. The new listener replaces
     * any earlier one, so repeated failures never stack click handlers.
     */
    fun showError(message: String, button: String, onClick: View.OnClickListener) {
        hideLoading()

        failMask.visibility = View.VISIBLE
        failMessage.visibility = View.VISIBLE
        retryButton.visibility = View.VISIBLE
        
        failMessage.text = message
        retryButton.text = button
        retryButton.setOnClickListener(onClick)
    }

    /**
     * Leaves the error views as they are; after showError they stay visible above the spinner
     * unless hideError is also called.
     */
    fun showLoading() {
        loadingContainer.visibility = View.VISIBLE
        loadingView.visibility = View.VISIBLE
    }

    /**
     * Resolves both string resources with the view's context and delegates; an unknown id throws
     * Resources.NotFoundException.
     */
    fun showError(messageId: Int, buttonId: Int, onClick: View.OnClickListener) {
        showError(context.getString(messageId), context.getString(buttonId), onClick)
    }

}
