package com.tencent.calvaza.ui.qqface

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.qqface.QMUIQQFaceView

/**
 * The app's text view for user text with emoji faces, "more" actions and line limits: the QMUI
 * face view under the app's name, which its subclasses (alpha on press, end mask) extend.
 */
open class WRQQFaceView : QMUIQQFaceView {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
        super(requireNotNull(context) { "WRQQFaceView needs a context" }, attrs, defStyleAttr)
}
