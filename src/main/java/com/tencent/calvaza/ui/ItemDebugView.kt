/*
 * Builds a horizontal row holding a reload icon and a gray info text; tapping the icon calls the
 * registered Listener's onClickRender. The icon is added in init, and infoTextView is created by
 * its property initializer, which runs after init, so the text sits to the right of the icon.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.view.Gravity
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.f_2
import org.jetbrains.anko.appcompat.v7.appCompatImageView
import org.jetbrains.anko.wrapContent

open class ItemDebugView(context: Context) : _WRLinearLayout(context) {
    /**
     * onClickRender has an empty default body, so implementers may leave it out.
     */
    interface Listener {
        fun onClickRender() {}
    }

    private var mListener: Listener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        appCompatImageView {
            setImageDrawable(f_2.a(context, com.tencent.calvaza.eink.R.drawable.icon_toolbar_reload))
            val padding = h.b(context, 12)
            setPadding(padding, padding, padding, padding)
            setOnClickListener {
                mListener?.onClickRender()
            }
        }.lparams {
            height = wrapContent
            width = wrapContent
        }
    }

    private val infoTextView = wrTextView {
        setTextColor(androidx.core.content.a.a(context, R.color.config_color_gray_0))
        textSize = 13f
    }
    fun setInfoText(str: CharSequence?) {
        infoTextView.text = str
    }

    /**
     * A null listener makes icon taps do nothing.
     */
    fun setListener(listener: Listener?) {
        mListener = listener
    }
}
