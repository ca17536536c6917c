package com.tencent.calvaza.review.write.fragment

import com.tencent.calvaza.review.RecyclerObjectPool
import com.tencent.calvaza.ui.webview.WRRichEditor

// Creates the pool that holds the shared rich editor.
internal object WriteReviewWebViewFragmentContentContainer : () -> RecyclerObjectPool<WRRichEditor> {
    /**
     * Each call builds a new pool sized 1, so a single editor is kept.
     */
    override fun invoke(): RecyclerObjectPool<WRRichEditor> {
        return RecyclerObjectPool<WRRichEditor>(1)
    }
}
