/*
 * Shows a short message in a black, rounded layout inflated from reader_toast_tip, with an
 * optional arrow icon, then hides it after 3000 ms. showToastView makes the view visible, applies
 * the per-type shape and width in render, and posts the delayed hide. hideToastView hides it at
 * once.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import org.jetbrains.anko.dip

class ReaderToastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QMUILinearLayout(context, attrs) {

    /**
     * These views come from the layout inflated into this view in init.
     */
    private val mToastImg: AppCompatImageView by bindView(R.id.reader_toast_image)
    private val mToastText: WRTextView by bindView(R.id.reader_toast_text)
    init {
        LayoutInflater.from(context).inflate(R.layout.reader_toast_tip, this, true)
        // 17dp side padding and no vertical padding; height comes from the inflated content.
        setPadding(dip(17), 0, dip(17), 0)

        // Uses the padding-keeping setter so the background does not reset the padding set just
        // above.
        QMUIViewHelper.setBackgroundColorKeepPadding(this, ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
    }

    private fun render(type: ToastType, text: String) {
        val lp = layoutParams
        // Centering is applied only when the parent is a RelativeLayout; other parents keep their
        // own placement.
        if (lp is RelativeLayout.LayoutParams) {
            lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        mToastText.text = text
        when (type) {
            // Horizontal pill with a 19dp radius; the pull-down icon is turned 180 degrees so it
            // points up, and the width wraps the content.
            ToastType.UP_TOOLBAR -> {
                orientation = HORIZONTAL
                setRadius(dip(19))
                mToastImg.visibility = View.VISIBLE
                mToastImg.rotation = 180f
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT

                mToastImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_pull_down))
            }
            // START_DOWNLOAD and ADD_SHELF share one style: a vertical card with a 12dp radius, a
            // fixed 240dp width and no icon.
            ToastType.START_DOWNLOAD -> {
                orientation = VERTICAL
                setRadius(dip(12))
                lp.width = dip(240)
                mToastImg.visibility = View.GONE
            }
            ToastType.ADD_SHELF -> {
                orientation = VERTICAL
                setRadius(dip(12))
                lp.width = dip(240)
                mToastImg.visibility = View.GONE
            }
        }
        // Assigning the params back makes the changed width and rule take effect.
        layoutParams = lp
    }

    fun hideToastView() {
        visibility = View.GONE
    }

    fun showToastView(type: ToastType, text: String) {
        visibility = View.VISIBLE
        render(type, text)
        // The hide runs on the view's message queue 3000 ms after this call.
        postDelayed({
            visibility = View.GONE
        }, 3000L)
    }

    enum class ToastType {
        UP_TOOLBAR, START_DOWNLOAD, ADD_SHELF
    }
}
