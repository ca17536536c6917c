/*
 * Retry button handler that restarts the chapter list download on the fragment held by the error
 * action.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View

internal class ChapterRetryClickListener(private val errorAction: ChapterErrorAction) : View.OnClickListener {
    override fun onClick(v: View?) {
        errorAction.fragment.downloadChapterListAndRenderBuy()
    }
}
