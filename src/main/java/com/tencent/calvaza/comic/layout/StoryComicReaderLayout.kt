/*
 * Story-mode comic reader that implements the c_2 nested-scroll contract by forwarding scrolling,
 * range, offset, the scroll notifier and saved scroll state to pageContainer. When data or the
 * catalog frame changes, it also refreshes the catalog drawer. In pay state, dispatchDraw paints a
 * white gradient band over the bottom of the content. Top banners, remind views and the screenshot
 * share guide are all switched off in this mode.
 */
package com.tencent.calvaza.comic.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.nestedScroll.b_2
import com.qmuiteam.qmui.nestedScroll.c_2
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.view.ComicCatalogLayout
import com.tencent.calvaza.reader.container.touch.StatusBarTouchHandler
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.ReaderTopBannerView

/**
 * Story-mode comic reader layout; nested scrolling is delegated to the page container.
 */
class StoryComicReaderLayout(context: Context, cursor: ComicReaderCursor)
    : RichBaseComicReaderLayout(context, cursor), c_2 {

    override var mLastRenderData: ReaderTopBannerRenderData? = null

    protected override var catalogMaskView: View? = null
    override var catalogView: View? = null
    /**
     * Read only in dispatchDraw; setting it does not trigger a redraw by itself.
     */
    var isInPayState = false
    var drawer: ComicCatalogLayout? = null

    private val mGradientDrawable : GradientDrawable
    /**
     * Height of the bottom fade band, computed by h.b from the context and 96. dispatchDraw uses
     * it for both the translation and the drawable bounds.
     */
    private var mGradientDistance = h.b(context, 96)

    private val scrollOffsetRangeIfNoReadMore: Int
        get() {
            return pageContainer.scrollOffsetRange
        }

    init {
        pageContainer.setHasFixedSize(false)
        // The gradient ends in opaque white at the bottom edge, starting from the color h.a gives
        // for white and 0f.
        mGradientDrawable = GradientDrawable().apply {
            colors = intArrayOf(h.a(Color.WHITE, 0f), Color.WHITE)
            orientation = GradientDrawable.Orientation.TOP_BOTTOM
        }
    }

    /**
     * The base update runs first, so the drawer refreshes its chapter state after the layout's own
     * data has changed.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        drawer?.notifyChapterChanged()
    }

    override fun consumeScroll(deltaY: Int): Int {
        return pageContainer.consumeScroll(deltaY)
    }

    override fun getScrollOffsetRange(): Int {
        return scrollOffsetRangeIfNoReadMore
    }

    override fun getCurrentScroll(): Int {
        return pageContainer.currentScroll
    }

    /**
     * A null notifier is forwarded as null; otherwise each callback is relayed unchanged to the
     * given notifier.
     */
    override fun injectScrollNotifier(scrollNotifier: b_2.a?) {
        // The page list reports through the nested-scroll notifier contract; it is passed on to
        // the notifier this layout was given.
        pageContainer.injectScrollNotifier(scrollNotifier?.let { notifier ->
            object : com.qmuiteam.qmui.nestedScroll.IQMUIContinuousNestedScrollCommon.OnScrollNotifier {
                override fun notify(innerOffset: Int, innerRange: Int) = notifier.notify(innerOffset, innerRange)
                override fun onScrollStateChange(view: View, newScrollState: Int) = notifier.onScrollStateChange(view, newScrollState)
            }
        })
    }

    override fun notifyCatalogFrameChanged() {
        super.notifyCatalogFrameChanged()
        drawer?.notifyChapterChanged()
    }

    /**
     * Drawn after the children so the band covers the pages. For height 1000 and a distance of 96,
     * the band spans y 904 to 1000. save and restore keep the translation from affecting later
     * drawing.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (this.isInPayState) {
            canvas.save()
            canvas.translate(0f, (height - mGradientDistance).toFloat())
            mGradientDrawable.setBounds(0, 0, width, mGradientDistance)
            mGradientDrawable.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Left empty so no banner is inserted in story mode, overriding the parent's insertion after
     * pageContainer.
     */
    override fun addTopBannerView(topBannerView: ReaderTopBannerView) {}

    override fun needShowShareGuideWhenScreenShot(): Boolean {
        return false
    }

    /**
     * Builds new status-bar and child-wrapper handlers on every call and adds the shared gesture
     * detector last.
     */
    override fun getTouchCandidates(): Array<TouchInterface> {
        return arrayOf(StatusBarTouchHandler(context), TouchHandler.WrapChildrenView(this), mGestureDetector)
    }

    /**
     * Always reports that no remind view was shown.
     */
    override fun showRemindView(renderData: ReaderTopBannerRenderData): Boolean {
        return false
    }

    override fun restoreScrollInfo(savedInstanceState: Bundle) {
        pageContainer.restoreScrollInfo(savedInstanceState)
    }

    override fun saveScrollInfo(bundle: Bundle) {
        pageContainer.saveScrollInfo(bundle)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }
}
