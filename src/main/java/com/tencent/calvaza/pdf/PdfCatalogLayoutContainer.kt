/*
 * Hosts the PDF catalog as a hideable bottom sheet in a coordinator layout, stacking a tappable
 * top strip, a handle line and the catalog inside one content container that the sheet behaviour
 * moves. Making the view VISIBLE posts an expand request. Hiding only sets the hidden state, and
 * the sheet callback then sets the view GONE and may notify the listener. Downward drags start
 * only where the catalog layout accepts the touch.
 */
package com.tencent.calvaza.pdf

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetBehavior
import com.tencent.calvaza.reader.container.settingtable.ContainDragOrScrollView
import com.tencent.calvaza.ui.base.WRCoordinatorLayout

class PdfCatalogLayoutContainer(context: Context, val catalogLayout: PdfCatalogLayout, val catalogListener: CatalogListener? = null) :
		WRCoordinatorLayout(context), ContainDragOrScrollView  {
    /**
     * Written only by the sheet callback: lastState takes the previous newState before newState
     * takes the reported one, and both start at 0.
     */
    private var lastState: Int = 0
    private var newState: Int = 0
    private var slideOffset = Float.MAX_VALUE

    private val contentContainer: PdfCatalogContentContainer = PdfCatalogContentContainer(context)
    /**
     * Starts hidden and skips the collapsed state, so a downward drag from expanded goes straight
     * to hidden.
     */
    private val bottomSheetBehavior: PdfCatalogBottomSheetBehavior = PdfCatalogBottomSheetBehavior().apply {
        isHideable = true
        state = BottomSheetBehavior.STATE_HIDDEN
        skipCollapsed = true
        setDownDragDecisionMaker(object : QMUIBottomSheetBehavior.DownDragDecisionMaker {
            override fun canDrag(parent: CoordinatorLayout, child: View, event: MotionEvent): Boolean {
                // Raw screen coordinates are truncated to Int before the catalog layout decides.
                return catalogLayout.canDrag(event.rawX.toInt(), event.rawY.toInt())
            }
        })
        addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Shift the stored states first so lastState holds the state just left.
                lastState = this@PdfCatalogLayoutContainer.newState
                this@PdfCatalogLayoutContainer.newState = newState
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // The listener is told only when this container is its current foot view.
                    // Going GONE afterwards lets a later setVisibility(VISIBLE) expand the sheet
                    // again.
                    if (catalogListener?.getCurrentFootView() == this@PdfCatalogLayoutContainer) {
                        catalogListener?.lineViewAction()
                    }
                    visibility = GONE
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                this@PdfCatalogLayoutContainer.slideOffset = slideOffset
                // Redraw the handle line on every slide step.
                lineView.invalidate()
            }
        })
    }

    private var topView: View = View(context)
    private var lineView = PdfCatalogLineView(context).apply {
        setHideRadiusSide(3)
        radius = this@PdfCatalogLayoutContainer.dip(20)
    }

    init {
        // The children are stacked by top margins: the 20dp strip at 0, the 28dp line at 20dp, and
        // the catalog from 48dp down to the bottom.
        contentContainer.addView(topView, FrameLayout.LayoutParams(matchParent, dip(20)))

        contentContainer.addView(lineView, FrameLayout.LayoutParams(matchParent, dip(28)).apply {
            topMargin = dip(20)
        })
        contentContainer.addView(catalogLayout, FrameLayout.LayoutParams(matchParent, matchParent).apply {
            topMargin = dip(20) + dip(28)
        })


        // The behaviour is attached through the layout params, so the coordinator drives the
        // content container as the sheet.
        addView(contentContainer, CoordinatorLayout.LayoutParams(matchParent, matchParent).apply {
            behavior = bottomSheetBehavior
        })

        lineView.setOnClickListener {
            hide()
        }
        lineView.setRadius(dip(20), 3)

        // Tapping the strip above the line also hides the sheet.
        topView.setOnClickListener { hide() }
    }

    private fun notifyInsetMaybeChanged(): Boolean {
        val safeInsetTop = QMUINotchHelper.getSafeInsetTop(this)
        setPadding(QMUINotchHelper.getSafeInsetLeft(this), 0, QMUINotchHelper.getSafeInsetRight(this), 0)
        contentContainer.setPadding(0, safeInsetTop, 0, 0)
        // a touch down inside the top inset area closes the catalog
        contentContainer.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val rawY = event.rawY.toInt()
                if (rawY in 0..safeInsetTop) {
                    hide()
                    return@setOnTouchListener true
                }
            }
            false
        }
        return true
    }

    /**
     * Only requests the hidden state. The switch to GONE happens later in onStateChanged.
     */
    fun hide() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * VISIBLE shows the view first, then posts the expand request so it runs after this call
     * returns. Other values pass straight through.
     */
    override fun setVisibility(visibility: Int) {
        if (visibility == VISIBLE){
            super.setVisibility(visibility)
            post {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        } else if (visibility == GONE){
            super.setVisibility(visibility)
        } else {
            super.setVisibility(visibility)
        }
    }

    /**
     * The whole container is reported as the drag-or-scroll view.
     */
    override fun getDragOrScrollView(): View {
        return this
    }

    /**
     * On hide, getCurrentFootView is compared with this container, and lineViewAction runs only
     * when they match.
     */
    interface CatalogListener {

        fun lineViewAction()

        fun getCurrentFootView(): View?
    }
}
