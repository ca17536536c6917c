/*
 * A scroll view that stretches its single child, when fillViewport is on and the height is
 * bounded, to at least the viewport height plus childExtraHeight. The child can then always scroll
 * by that extra amount. It also adapts the QMUI scroll listener into a lambda that receives only
 * the new top.
 */
package com.tencent.calvaza.membership.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout

import com.qmuiteam.qmui.widget.QMUIObservableScrollView

class MemberCardFloatScrollView : QMUIObservableScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Extra pixels added to the stretched child height. The value is read only during measure, so
     * a change takes effect on the next layout pass.
     */
    var childExtraHeight = 0

    /** A listener told only the new scroll top: (view, top). */
    fun addOnScrollChangedListener(listener: (QMUIObservableScrollView, Int) -> Unit) {
        addOnScrollChangedListener(QMUIObservableScrollView.OnScrollChangedListener { view, _, t, _, _ ->
            listener(view, t)
        })
    }

    // Like fillViewport, but the child is stretched to the viewport height plus childExtraHeight.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Without fillViewport the normal scroll view measurement stands.
        if(!isFillViewport){
            return
        }
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // An UNSPECIFIED height has no viewport size to fill.
        if(heightMode == MeasureSpec.UNSPECIFIED){
            return
        }
        if (childCount > 0) {
            val child = getChildAt(0)
            val lp = child.layoutParams as FrameLayout.LayoutParams
            var childWidthMeasureSpec: Int
            var childHeight: Int
            val targetSdkVersion = context.applicationInfo.targetSdkVersion
            // As in Android's own ScrollView fillViewport measuring, child margins are subtracted
            // only when targetSdk is M or newer. Older targets subtract padding only.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin,
                        lp.width)
                val verticalPadding = paddingTop + paddingBottom +
                        lp.topMargin + lp.bottomMargin
                // Example: measuredHeight 800, padding 20 + 20, margins 0, extra 100 gives 860.
                childHeight = measuredHeight - verticalPadding + childExtraHeight
            } else {
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        paddingLeft + paddingRight,
                        lp.width)
                val verticalPadding = paddingTop + paddingBottom
                childHeight = measuredHeight - verticalPadding + childExtraHeight
            }
            // This only grows the child; one already taller keeps its own measurement.
            if(child.measuredHeight < childHeight){
                child.measure(childWidthMeasureSpec, MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY))
            }
        }
    }
}
