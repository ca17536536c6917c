/*
 * Bottom tip that shows a fixed whole-book translating message and hides it with the parent's
 * slide-tip fade-out.
 */
package com.tencent.calvaza.reader.container.view

import android.content.Context
import android.util.AttributeSet

class ReaderTranslateTipView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = 0)
    : ReaderBottomTipView(context, attrs, defStyleAttr) {
    /**
     * The message is set once at construction.
     */
    init {
        setTips("全书翻译中...")
    }

    /** The translate tip fades out like the slide tip. */
    fun fadeOutTranslateTipView() {
        fadeOutSlideTipView()
    }
}
