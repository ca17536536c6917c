/*
 * Builds a non-focusable white popup with an arrow, a black border and rounded corners that stays
 * open on outside touches and hides the top-status mask through the MaskCall watchers when
 * dismissed. Its horizontal position is set by setEdge, which pins the popup near either the left
 * or the right screen edge.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.tencent.calvaza.maskview.MaskCall
import com.tencent.calvaza.topstatusbar.R

import moai.core.utilities.deviceutil.Devices
import moai.core.watcher.Watchers

class TopStatusPopup(context: Context, width: Int, height: Int) :
        QMUIPopup(context, width, height){

    private val offsetY = context.dip(6)

    private val smallPadding = context.dip(20)
    /**
     * Both insets sum to screen width minus popup width. For example, with a 1000 px screen, a 300
     * px popup and 20 px small padding, this is 680.
     */
    private val bigPadding = Devices.getScreenWidth(context) - width - smallPadding


    init {
        mWindow.apply {
            // Keeps the popup window from taking focus away from the window underneath.
            isFocusable = false
        }
        bgColor(Color.WHITE)
                .arrow(true)
                .borderColor(ContextCompat.getColor(context, R.color.black))
                .offsetYIfBottom(offsetY)
                .customAnimStyle(R.style.PopupWindowAnimation)
                .arrowSize(context.dip(16), context.dip(8))
                .borderWidth(context.dimen(R.dimen.border_width))
                .radius(context.dip(16))
                .dismissIfOutsideTouch(false)
                .onDismiss {
                    Watchers.of(MaskCall::class.java).showTopStatusMask(false)
                }

        // Starts pinned toward the right edge; callers can flip this with setEdge(true).
        setEdge(false)
    }

    /**
     * Passes the insets in left, top, right, bottom order, so true leaves 20 dp on the left and
     * the large gap on the right, and false does the reverse.
     */
    fun setEdge(left: Boolean){
        if (left){
            edgeProtection(smallPadding, 0, bigPadding, 0)
        }else{
            edgeProtection(bigPadding, 0, smallPadding, 0)
        }
    }
}
