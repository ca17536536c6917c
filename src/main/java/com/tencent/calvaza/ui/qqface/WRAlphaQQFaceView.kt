/*
 * Adds QMUI's press and disabled alpha behaviour to WRQQFaceView by passing every setEnabled and
 * setPressed change to a QMUIAlphaViewHelper created on first use, whose two switches are exposed
 * as setters.
 */
package com.tencent.calvaza.ui.qqface

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.alpha.QMUIAlphaViewHelper

/**
 * 后续想覆写同时兼容QMUIAlphaViewHelper 特征的View,直接继承此类即可
 *
 */

open class WRAlphaQQFaceView : WRQQFaceView {
    private var mAlphaViewHelper: QMUIAlphaViewHelper? = null
    /**
     * Builds the helper on first access and caches it in mAlphaViewHelper; every later access
     * returns the cached one.
     */
    private val alphaViewHelper: QMUIAlphaViewHelper
        private get() {
            var helper = mAlphaViewHelper
            if (helper == null) {
                helper = QMUIAlphaViewHelper(this)
            }
            if (mAlphaViewHelper == null) {
                mAlphaViewHelper = helper
            }
            return helper
        }

    /**
     * 设置当 enable 为 false 时，是否改变整体的透明度
     */
    fun setChangeAlphaWhenDisable(changeAlphaWhenDisable: Boolean) {
        alphaViewHelper.setChangeAlphaWhenDisable(changeAlphaWhenDisable)
    }

    /**
     * 设置当 press 时，是否改变整体的透明度
     */
    fun setChangeAlphaWhenPress(changeAlphaWhenPress: Boolean) {
        alphaViewHelper.setChangeAlphaWhenPress(changeAlphaWhenPress)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Called after super, so isEnabled already returns the new value when the helper runs.
        alphaViewHelper.onEnabledChanged(this, enabled)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Same order as setEnabled: the pressed state is updated before the helper is told.
        alphaViewHelper.onPressedChanged(this, pressed)
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
