/*
 * A rounded, pressable button that shows the change-batch label with a loading spinner to its
 * right. toggleLoading shows or hides the spinner. The init block must create the label first,
 * because the spinner's constraint refers to the label's generated id. The spinner starts hidden.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.util.TypedValue

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.a
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.tencent.calvaza.ui.R
import com.tencent.calvaza.ui.kotlin.alignParent4
import com.tencent.calvaza.ui.layout.WRConstraintLayout
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.j.a as AnkoInternals

class ChangeBatchBtn(context: Context) : WRConstraintLayout(context) {
    private val refreshTv: WRQQFaceView
    private val loadingView: QMUILoadingView

    init {
        isClickable = true
        setChangeAlphaWhenPress(true)
        setRadius(h.b(context, 10))
        setBackgroundColor(h.a(a.a(context, R.color.config_color_black), 0.03f))
        // The label is created from a context obtained through AnkoInternals and added with
        // AnkoInternals.a. The spinner, by contrast, uses the plain context and addView.
        val faceView = WRQQFaceView(AnkoInternals.a(AnkoInternals.a(this), 0)).apply {
            setText(com.tencent.calvaza.eink.R.string.change_batch)
            setTextColor(a.a(context, R.color.config_color_blue))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (h.c(context, 14)).toFloat())
            // A generated id is needed because the spinner's leftToRight constraint below points
            // at this view.
            id = p.a()
            layoutParams = ConstraintLayout.LayoutParams(-2, -2).apply {
                alignParent4()
            }
        }
        AnkoInternals.a(this, faceView)
        refreshTv = faceView

        loadingView = QMUILoadingView(context, h.b(context, 16), a.a(context, com.tencent.calvaza.eink.R.color.loading_color))
        val layoutParams = ConstraintLayout.LayoutParams(-2, -2)
        layoutParams.leftMargin = h.b(context, 5)
        // 0 is the parent id
        layoutParams.topToTop = 0
        layoutParams.bottomToBottom = 0
        // Reads refreshTv.id, so refreshTv has to be assigned before this line. Together with the
        // top and bottom constraints to the parent, this centers the spinner vertically beside the
        // label.
        layoutParams.leftToRight = refreshTv.id
        addView(loadingView, layoutParams)
        // Starts hidden, so the button shows only the label until a caller passes true.
        toggleLoading(false)
    }

    /**
     * Does not check the current state: each call repeats both the visibility change and the
     * matching a() or b() call.
     */
    fun toggleLoading(toRefreshing: Boolean) {
        if (toRefreshing) {
            loadingView.visibility = View.VISIBLE
            loadingView.a()
        } else {
            loadingView.b()
            loadingView.visibility = View.GONE
        }
    }
}
