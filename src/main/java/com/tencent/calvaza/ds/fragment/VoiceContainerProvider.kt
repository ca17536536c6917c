/*
 * Builds a new vertical linear layout from the fragment's context, with a generated id and the
 * normal background drawable, and its children centred horizontally. Each invoke returns a fresh
 * view, so callers can ask for as many containers as they need.
 */
package com.tencent.calvaza.ds.fragment

import android.view.Gravity
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R

/**
 * Provider for empty [QMUILinearLayout].
 */
internal class VoiceContainerProvider(private val fragment: WHPlayerFragment) : () -> QMUILinearLayout {
    override fun invoke(): QMUILinearLayout {
        return QMUILinearLayout(fragment.context).apply {
            id = QMUIViewHelper.generateViewId()
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }
}
