package com.tencent.calvaza.ui.qqface

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The emoji panel under an editor: a vertical container whose layout holds the face pager (id
 * qqface_viewpager) that the editor binds to its edit text. Editors show and hide the panel.
 */
open class QQFaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        orientation = VERTICAL
    }
}
