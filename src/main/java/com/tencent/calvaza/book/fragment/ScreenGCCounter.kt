/*
 * Decides when an e-ink screen needs a full repaint. Each distinct page turn counts toward a limit
 * of 10 in fast screen mode or 20 otherwise, and reaching the limit forces a repaint and resets
 * the count. A page whose large images are tall enough also schedules a delayed full repaint.
 */
package com.tencent.calvaza.book.fragment

import android.graphics.Rect
import android.view.View
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.eink.sfbd.screen.ScreenMode
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reader.domain.BitmapElement
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.RepaintInfo
import com.tencent.calvaza.util.ScreenRepaintHelper
import java.lang.Integer.min

class ScreenGCCounter {

    /**
     * 当前页码
     */
    private var pageNumber = -1

    /**
     * 上次全屏重绘后的翻页次数
     */
    private var pageCount = 0

    /**
     * 重绘全屏并重置重绘次数
     */
    private fun repaintAndReset(view: View? = null, rect: Rect? = null) {
        pageCount = 0
        ScreenRepaintHelper.repaintEveryThing(RepaintInfo(0L, view, rect))
    }

    /**
     * 翻页回调
     *
     * 没翻页，不处理
     * 不是墨水屏，不处理
     * 页面上大图片总高度超过屏幕高度的三分之一，就GC
     * 翻页次数过多，强制GC（快速模式10次，否则20次）
     */
    fun turnPage(page: Int, pageData: Page?, view: View) {
        // Repeated callbacks for the same page are ignored; the page number is recorded even on
        // non-e-ink devices, before that check returns.
        if (this.pageNumber != page) {
            this.pageNumber = page
            if (!ModuleContext.isEinkLauncher()) return

            if (SFB.screenHelper.screenMode == ScreenMode.Fast) {
                // Pre-increment: the 10th distinct turn since the last reset triggers the repaint
                // and sets the count back to 0.
                if (++pageCount >= 10) {
                    repaintAndReset()
                }
            } else {
                if (++pageCount >= 20) {
                    repaintAndReset()
                }
            }

            pageData?.let {
                var totalImageHeight = 0
                var imageBound: Rect? = null
                it.content.forEach { paragraph ->
                    paragraph.elements.filterIsInstance(BitmapElement::class.java).filter {
                        // Only bitmaps taller than 100 px count toward the image height.
                        it.height > 100
                    }.forEach {
                        if (imageBound == null) {
                            imageBound = Rect(paragraph.x, paragraph.y, paragraph.x + it.width, paragraph.y + it.height)
                        }
                        imageBound!!.left = min(imageBound!!.left, paragraph.x)
                        imageBound!!.top = min(imageBound!!.top, paragraph.y)
                        imageBound!!.right = min(imageBound!!.right, paragraph.x + it.width)
                        imageBound!!.bottom = min(imageBound!!.bottom, paragraph.y + it.height)
                        totalImageHeight += it.height
                    }
                }
                // E.g. with a screen height of 1800 the limit is 600, so two 350 px images (700)
                // schedule a full repaint after 500 ms; this repaint does not reset pageCount.
                if (totalImageHeight > DrawUtils.getRealHeight() / 3) {
                    ScreenRepaintHelper.repaintEveryThing(RepaintInfo(delayMillis = 500))
                }
            }
        }
    }
}
