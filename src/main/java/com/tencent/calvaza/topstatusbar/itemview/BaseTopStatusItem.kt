/*
 * Provides the base view for top status bar items: an icon on a constraint layout that opens a
 * popup when tapped. A click notifies TopStatusMaskClickWatcher watchers and hides the keyboard.
 * After a delay it shows the popup with the subclass's content, asks MaskCall to show the mask,
 * and marks the item selected and unclickable. As a TopStatusMaskClickWatcher itself, the item's
 * onClick undoes that state. It binds to Watchers on the main thread only while attached to a
 * window.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRStateListImageView
import kotlin.math.roundToInt
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.wrapContent
import rx.android.schedulers.AndroidSchedulers

abstract class BaseTopStatusItem(context: Context) : _QMUIConstraintLayout(context),
    TopStatusMaskClickWatcher {
    protected val mImageView: ImageView
    /**
     * Created on the first click that shows it, with a width from a dimension resource and
     * wrapping height.
     */
    protected val popupView by lazy { TopStatusPopup(context, dimen(R.dimen.status_bar_popup_width), wrapContent) }

    init {
        setPadding(dip(12), 0, dip(12), 0)
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

        // isDuplicateParentStateEnabled lets the icon take this item's pressed, selected and
        // enabled states, which select the drawable set in render.
        mImageView = ankoView({ WRStateListImageView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            isDuplicateParentStateEnabled = true
        }.apply {
            layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                alignParent4()
            }
        }
        setOnClickListener {
            // The watchers are notified before the popup opens, so bound items can react first.
            Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
            val hideKeyboard = QMUIKeyboardHelper.hideKeyboard(it)
            // Waits 500 ms when hideKeyboard reports that it hid the keyboard, otherwise posts
            // with no delay.
            postDelayed({
                popupView.view(createPopContentView())
                        .show(this)
                Watchers.of(MaskCall::class.java).showTopStatusMask(true)
                isSelected = true
                // Clearing clickability blocks further taps from reopening the popup until onClick
                // restores it.
                isClickable = false
            }, if (hideKeyboard) 500L else 0)
        }
    }

    /**
     * Subclasses override this to supply the popup's content; the default is an empty View.
     */
    protected open fun createPopContentView(): View {
        return View(context)
    }

    /**
     * Dismisses the popup only if it is showing, then resets selection and clickability so the
     * item can be tapped again.
     */
    override fun onClick() {
        if (popupView.isShowing()) {
            popupView.dismiss()
        }
        isSelected = false
        isClickable = true
    }

    /**
     * Watchers are bound here and unbound on detach, so only attached items receive callbacks.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Watchers.bind(this, AndroidSchedulers.mainThread())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Watchers.unbind(this)
    }

    /**
     * StateListDrawable uses the first entry that matches, so order matters. An item that is both
     * pressed and selected shows the pressed drawable, and a disabled item always shows the
     * half-alpha one. The empty state set last acts as the fallback.
     */
    protected fun render(@DrawableRes id: Int) {
        val normalColor = R.color.white
        val normal = Drawables.getDrawable(mImageView.context, id)!!
        val selected = Drawables.getDrawable(mImageView.context, id, normalColor)
        // mutate lets the alpha change affect only this instance, not other drawables sharing the
        // same state. 255 / 2.0 = 127.5 rounds to 128.
        val disable = Drawables.getDrawable(mImageView.context, id)!!.mutate()
        disable.alpha = (255 / 2.0).roundToInt()
        val normalDrawable = Drawables.getDrawable(mImageView.context, id, normalColor)

        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(-android.R.attr.state_enabled), disable)
        stateList.addState(intArrayOf(android.R.attr.state_pressed), selected)
        if (normalDrawable != null) {
            stateList.addState(intArrayOf(android.R.attr.state_selected), normalDrawable)
        }
        stateList.addState(intArrayOf(), normal)
        mImageView.setImageDrawable(stateList)
    }

    /**
     * Uses the same 13dp values and color as showLeftDivider but a width of 0, so no divider is
     * drawn.
     */
    fun hideLeftDivider() {
        onlyShowLeftDivider(dip(13), dip(13), 0, ContextCompat.getColor(context, R.color.divider))
    }

    fun hideRightDivider() {
        onlyShowRightDivider(dip(13), dip(13), 0, ContextCompat.getColor(context, R.color.divider))
    }

    fun showLeftDivider() {
        onlyShowLeftDivider(dip(13), dip(13), context.dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
    }

    fun showRightDivider() {
        onlyShowRightDivider(dip(13), dip(13), context.dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
    }

}
