/*
 * Handles clicks while the catalog is open: a tap whose x lies left of the catalog view's x
 * position collapses the catalog, and every click is reported as consumed.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.view.MotionEvent

import com.tencent.calvaza.reader.container.view.ReaderGestureDetector

/**
 * 点击目录左侧区域时收起目录
 */
private class ReaderLayoutMCatalogTouchHandler21(
        private val layout: ReaderLayout
) : ReaderGestureDetector.ReaderGesture() {
    override fun onClick(ev: MotionEvent): Boolean {
        if (ev.x < layout.mReaderCatalogView.x) {
            layout.scrollCatalog(false)
        }
        return true
    }
}
