/*
 * Handles clicks over the note catalog: a tap whose x lies left of the note catalog view's x
 * position calls scrollCatalog(false), and every click is reported as consumed.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.view.MotionEvent

import com.tencent.calvaza.reader.container.view.ReaderGestureDetector

/**
 * 点击笔记目录左侧区域时收起目录
 */
private class ReaderLayoutMNoteCatalogTouchHandler21(
        private val layout: ReaderLayout
) : ReaderGestureDetector.ReaderGesture() {
    override fun onClick(ev: MotionEvent): Boolean {
        if (ev.x < layout.mNoteCatalogView.x) {
            layout.scrollCatalog(false)
        }
        return true
    }
}
