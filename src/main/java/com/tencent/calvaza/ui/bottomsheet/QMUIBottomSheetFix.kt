/*
 * Shows and closes QMUI bottom sheets for the e-paper display. To close a sheet, the code detaches
 * its BottomSheetBehavior from the layout params, sets the behavior hidden, reattaches it, and
 * then cancels or dismisses the dialog. Showing opens the sheet already expanded and redraws its
 * dividers. It also raises a full-screen mask through Watchers while the sheet root is attached,
 * and sends Cancel and outside taps to cancelForEPaper. The top-level functions are
 * argument-taking forms of the same extensions.
 */
package com.tencent.calvaza.ui.bottomsheet

import android.view.View
import android.view.WindowManager

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.layout.QMUIButton
import com.qmuiteam.qmui.util.QMUIResHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.ui.R

import moai.core.watcher.Watchers

fun QMUIBottomSheet.cancelForEPaper() {
    val b: BottomSheetBehavior<*> = behavior
    val lp = rootView.layoutParams as CoordinatorLayout.LayoutParams
    // While detached, the behavior has no sheet view, so STATE_HIDDEN is recorded without a settle
    // animation before the behavior is put back.
    lp.behavior = null
    b.state = BottomSheetBehavior.STATE_HIDDEN
    lp.behavior = b
    // cancel() also notifies cancel listeners, which the dismiss() in dismissForEPaper does not.
    cancel()
}

fun QMUIBottomSheet.dismissForEPaper() {
    val b: BottomSheetBehavior<*> = behavior
    val lp = rootView.layoutParams as CoordinatorLayout.LayoutParams
    lp.behavior = null
    b.state = BottomSheetBehavior.STATE_HIDDEN
    lp.behavior = b
    dismiss()
}

/** The call form that takes the sheet as its argument. */
@JvmName("dismissSheetForEPaper")
fun dismissForEPaper(sheet: QMUIBottomSheet) = sheet.dismissForEPaper()

/** The call form that takes the sheet as its argument: shows it as showForEPaper() does. */
fun showForEPaper(sheet: QMUIBottomSheet): QMUIBottomSheet = sheet.showForEPaper()



fun QMUIBottomSheet.showForEPaper(forceClick: Boolean = false): QMUIBottomSheet {
    // Set before show() so the sheet opens fully expanded.
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
    show()
    setCanceledOnTouchOutside(false)
    if (ModuleContext.isEinkLauncher()) {
        // In e-ink launcher mode a missing window returns here, skipping the dividers, mask and
        // click handlers below.
        val window = this.window ?: return this
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
    this.findViewById<QMUIBottomSheetRootLayout>(com.qmuiteam.qmui.R.id.bottom_sheet)?.apply {
        onlyShowTopDivider(
                0, 0,
                dip(2),
                ContextCompat.getColor(context, R.color.black)
        )
        // The mask is shown and hidden with the sheet root's attach and detach, so it lasts as
        // long as the sheet is on screen.
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View?) {
                Watchers.of(MaskCall::class.java).showFullMask(true)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                Watchers.of(MaskCall::class.java).showFullMask(false)
            }
        })
    }
    this.findViewById<QMUISpanTouchFixTextView>(com.qmuiteam.qmui.R.id.qmui_bottom_sheet_title)?.apply {
        onlyShowBottomDivider(
                0, 0,
                QMUIResHelper.getAttrDimen(context, com.qmuiteam.qmui.R.attr.qmui_bottom_sheet_list_item_separator_height),
                QMUIResHelper.getAttrColor(context, R.attr.qmui_skin_support_bottom_sheet_separator_color)
        )
    }
    this.findViewById<QMUIButton>(com.qmuiteam.qmui.R.id.qmui_bottom_sheet_cancel)?.apply {
        onClick {
            cancelForEPaper()
        }
        onlyShowTopDivider(
                0, 0,
                QMUIResHelper.getAttrDimen(context, com.qmuiteam.qmui.R.attr.qmui_bottom_sheet_list_item_separator_height),
                QMUIResHelper.getAttrColor(context, R.attr.qmui_skin_support_bottom_sheet_separator_color)
        )
    }
    // With forceClick true no outside-tap handler is set here, and
    // setCanceledOnTouchOutside(false) has already stopped outside touches from cancelling.
    if (!forceClick) {
        this.findViewById<View>(com.qmuiteam.qmui.R.id.touch_outside)?.setOnClickListener {
            cancelForEPaper()
        }
    }
    return this
}
