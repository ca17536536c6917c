/*
 * A RightButtonItemView whose button reads 清 理 and whose subtitle shows 正在计算... until other code
 * replaces it.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import com.qmuiteam.qmui.layout.QMUIButton

class ClearCacheItemView(context: Context) : RightButtonItemView(context) {


    override fun initRightView(iconId: Int): QMUIButton {
        val rightButton = super.initRightView(iconId)
        rightButton.text = "清 理"
        return rightButton
    }

    init {
        // Runs after the base init block, so subTitleView already exists here.
        subTitleView.text = "正在计算..."
    }

}
