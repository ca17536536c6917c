/*
 * Shows a note in a popup whose arrow points at an anchor rectangle on the page. The caller sets
 * anchorRect and the text, then shows the popup: onShowBegin moves the anchor into window
 * coordinates, turns on a full-screen mask and asks calculatePoint where to place the window.
 * onDismiss turns the mask off again. Web links in the note open through the action handler's web
 * view, and a change in window size places the popup again from the same anchor.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.link.QMUIScrollingMovementMethod
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.util.UIUtil
import moai.core.watcher.Watchers
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import kotlin.math.min

class ReaderAnnotationPopup(context: Context,
                            val actionHandler: PageViewActionDelegate,
                            val parent: View)
    : WRDeprecatedBasePopup(context) {

    private val annotationView = LayoutInflater.from(context).inflate(R.layout.reader_annotation, null) as ReaderAnnotationView
    var anchorRect: Rect? = null

    init {
        annotationView.annotationTextView.setOnLinkClickListener(object : QMUILinkTextView.OnLinkClickListener {
            override fun onWebUrlLinkClick(url: String) {
                actionHandler.gotoWebViewExplorer(url)
            }

            override fun onMailLinkClick(mailAddress: String) {

            }

            override fun onTelLinkClick(phoneNumber: String) {

            }
        })

        contentView = annotationView
    }

    /**
     * Centers the popup on the anchor's midpoint, clamped to 8dp from each screen edge. For
     * example, with an anchor from 100 to 300, midH is 200, and a 300px window gives a left edge
     * of 50 if that lies inside the margins. The arrow's left margin is then midH - x -
     * arrowWidth/2, which keeps its tip over the anchor's center.
     */
    private fun calculatePoint(anchor: Rect): Point {
        val midH = (anchor.left+anchor.right)/2
        val upArrow = annotationView.upArrowView
        val downArrow = annotationView.downArrowView
        val annotationTextView = annotationView.annotationTextView
        val downArrowViewHeight = downArrow.measuredHeight
        val textViewHeight = annotationTextView.measuredHeight
        val screenMargin = context.dip(8)

        val xPosition = min(maxOf(screenMargin, midH - mWindowWidth / 2),
                UIUtil.getAppDisplayWidth(context, parent) - mWindowWidth - screenMargin)
        val distance = context.dip(5)
        var yPosition: Int

        // The popup goes above the anchor only when there is room for the arrow, the text and a
        // 5dp gap; otherwise it goes below with the up arrow.
        if (anchor.top > downArrowViewHeight + textViewHeight + distance) {
            downArrow.visibility = View.VISIBLE
            upArrow.visibility = View.GONE
            yPosition = anchor.top - downArrowViewHeight - textViewHeight - distance
            val layoutParams = downArrow.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = midH - xPosition - downArrow.measuredWidth / 2
            downArrow.layoutParams = layoutParams
        } else {
            upArrow.visibility = View.VISIBLE
            downArrow.visibility = View.GONE
            yPosition = anchor.bottom + distance
            val layoutParams = upArrow.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.leftMargin = midH - xPosition - upArrow.measuredWidth / 2
            upArrow.layoutParams = layoutParams
        }
        val point = Point(xPosition, yPosition)
        return point
    }

    override fun makeHeightMeasureSpec(contentView: View?): Int {
        return View.MeasureSpec.makeMeasureSpec(UIUtil.getAppDisplayHeight(context, parent), View.MeasureSpec.AT_MOST)
    }

    override fun makeWidthMeasureSpec(contentView: View?): Int {
        return View.MeasureSpec.makeMeasureSpec(context.dimen(R.dimen.reader_annotation_max_width), View.MeasureSpec.AT_MOST)
    }

    /**
     * Both arrow margins are reset to zero so that a margin left from an earlier placement does
     * not enter the measurement.
     */
    override fun measureWindowSize() {
        with(annotationView.upArrowView.layoutParams as ViewGroup.MarginLayoutParams) {
            this.leftMargin = 0
        }
        with(annotationView.downArrowView.layoutParams as ViewGroup.MarginLayoutParams) {
            this.leftMargin = 0
        }
        super.measureWindowSize()
    }

    override fun onDismiss() {
        super.onDismiss()
        // Undoes the showFullMask(true) call made in onShowBegin.
        Watchers.of(MaskCall::class.java).showFullMask(false)
    }

    private val tempLocation = IntArray(2)
    override fun onShowBegin(parent: View, attachedView: View): Point {
        // With no anchor set, the popup is placed at (0, 0).
        val anchor = anchorRect ?: return Point()
        parent.getLocationInWindow(tempLocation)
        // Offsetting changes the stored anchorRect itself, so onWindowSizeChange later works from
        // window coordinates.
        anchor.offset(tempLocation[0], tempLocation[1])
        Watchers.of(MaskCall::class.java).showFullMask(true)
        return calculatePoint(anchor)
    }

    override fun onWindowSizeChange() {
        val anchorRect1 = anchorRect
        if (anchorRect1 != null) {
            val point = calculatePoint(anchorRect1)
            mWindow.update(point.x, point.y, mWindowWidth, mWindowHeight)
        }
    }

    fun setText(text: CharSequence?) {
        // The note scrolls back to the top only when the text changes; setting the same text again
        // keeps the scroll position.
        if (text != annotationView.annotationTextView.text) {
            annotationView.annotationTextView.scrollTo(0, 0)
        }
        annotationView.annotationTextView.text = text
        annotationView.annotationTextView.movementMethod = QMUIScrollingMovementMethod.getInstance()
    }

    fun updateTheme() {
        ThemeManager.getInstance().applyTheme(annotationView)
    }
}
