/*
 * Places a popup window beside an anchor rectangle on screen and shows an arrow pointing at it.
 * show measures the root view, sizes the window, and asks the subclass hooks onCalculateXPos and
 * onCalculateYPos for a position. It clamps that position so the right and bottom edges stay on
 * screen, shows the matching arrow, then moves the open window or opens it. The final position
 * lives in mWindowInfoRect, which the clamping, arrow and update steps share. The companion turns
 * a character range of a page into the screen rectangle such a popup is anchored to.
 */
package com.tencent.calvaza.reader.container.popwindow

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.ui.PopupWindows
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog

/**
 * 支持的基础操作：
 * 1. 打开
 * 2. 关闭
 * 3. 带箭头展示
 * 4. 整体屏幕的边缘适配(边界安全)
 * @file WeTeXPopWindow
 * */
open class WeTeXPopWindow(context: Context) : PopupWindows(context) {
    // items defined by Layout
    private var rootWidth = 0
    /**
     * Measured size of the root view, set by measureForShow and used for the window size, clamping
     * and centring the arrow.
     */
    private var rootHeight = 0
    /**
     * Both arrows must be set through the setters before show, because showArrow dereferences
     * both.
     */
    protected var mArrowUp: ImageView? = null
        private set
    protected var mArrowDown: ImageView? = null
        private set

    protected fun setMArrowUp(mArrowUp: ImageView?) {
        this.mArrowUp = mArrowUp
    }

    protected fun setMArrowDown(mArrowDown: ImageView?) {
        this.mArrowDown = mArrowDown
    }

    // items about location calculation
    private var anchorRect: Rect? = null
    // 最终展示的位置
    protected var mWindowInfoRect: Rect = Rect()
    protected var mScreenSize: Point = Point()

    // 入口
    open fun show(parent: View, rect: Rect, topFirst: Boolean) {
        // A parent that is not attached cannot host the window, so nothing is measured or shown.
        if (!ViewCompat.isAttachedToWindow(parent)) {
            return
        }

        preShow()

        anchorRect = rect
        // The screen size is read again on every show, so rotation between calls is picked up.
        mWindowManager.defaultDisplay.getSize(mScreenSize);

        measureForShow()

        // set width and height of window
        mWindow.width = rootWidth
        mWindow.height = rootHeight

        // The order is required: x and y need rootWidth and rootHeight from measuring, and the
        // arrow choice needs the final top.
        calculateXPos()
        calculateYPos(topFirst)
        // The window sits above the anchor when its top is less than the anchor's top, and that
        // selects the down arrow.
        showArrow(mWindowInfoRect.top < anchorRect!!.top)

        if (mWindow.isShowing) {
            update()
        } else {
            showAtLocation(parent, mWindowInfoRect.left, mWindowInfoRect.top)
        }
        onAfterShow()

        // Closes the popup once the parent leaves its window. A new listener is registered on
        // every call to show.
        parent.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View) {
                if (mWindow.isShowing) {
                    dismiss()
                }
            }

            override fun onViewAttachedToWindow(v: View) {}
        })
    }

    // 计算水平位置，并限制在屏幕内
    protected fun calculateXPos() {
        with(mWindowInfoRect) {
            // If the hook returns 800 with a screen width of 1080 and rootWidth 400, left is
            // clamped to 680, so right is 1080. Only the right edge is clamped, not negative
            // values.
            left = onCalculateXPos(mScreenSize.x, rootWidth, anchorRect!!, mPopupLeftRightMargin)
            if (left > mScreenSize.x - rootWidth) {
                left = mScreenSize.x - rootWidth
            }
            right = left + rootWidth
        }
    }

    // 往上/下放
    protected fun calculateYPos(topFirst: Boolean) {
        with(mWindowInfoRect) {
            top = onCalculateYPos(mScreenSize.y, rootHeight, anchorRect!!,
                mPopupTopBottomMargin, topFirst)
            // Same clamp vertically. With a screen height of 1920, rootHeight 300 and a hook value
            // of 1700, top becomes 1620 and bottom becomes 1920.
            if (top > mScreenSize.y - rootHeight) {
                top = mScreenSize.y - rootHeight
            }
            bottom = top + rootHeight
        }
    }


    /**
     * Both default hooks return 0, which puts the window at the screen's left or top edge.
     * Subclasses supply the real placement from the anchor and margins.
     */
    protected open fun onCalculateXPos(parentWidth: Int, rootWidth: Int,
                                                  anchorRect: Rect, paddingHorizontal: Int): Int = 0


    protected open fun onCalculateYPos(parentHeight: Int, rootHeight: Int,
                                                  anchorRect: Rect, paddingVertical: Int,
                                                  topFirst: Boolean): Int = 0

    // 测量rootView的大小
    protected open fun onMeasureForShow(): IntArray {
        // Subclasses may override this to report a different width and height pair. Index 0 is the
        // width and index 1 is the height.
        rootView!!.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val widthAndHeight = intArrayOf(rootView!!.measuredWidth, rootView!!.measuredHeight)
        return widthAndHeight
    }

    // 修改actionview的实际大小
    protected fun measureForShow(): IntArray {
        val widthAndHeight = onMeasureForShow()
        rootWidth = widthAndHeight[0]
        rootHeight = widthAndHeight[1]
        // Writes the measured size into the root's layout params so it lays out at exactly that
        // size. The root must already have layout params.
        var lp = rootView!!.layoutParams
        lp.width = rootWidth
        lp.height = rootHeight
        rootView!!.layoutParams = lp
        return widthAndHeight
    }

    protected fun onAfterShow() {}

    protected fun showArrow(isTop: Boolean) {
        val showArrow = if (isTop) mArrowDown else mArrowUp
        val hideArrow = if (isTop) mArrowUp else mArrowDown

        // The up arrow's measured width is used whichever arrow is shown, so both arrows are
        // assumed to be the same width.
        val arrowWidth = mArrowUp!!.measuredWidth

        showArrow!!.visibility = View.VISIBLE
        val param = showArrow.layoutParams as ViewGroup.MarginLayoutParams

        // The arrow is centred in the window, then shifted left by the menu's horizontal space. A
        // 400 px wide window with a 20 px arrow gives 190 minus that space.
        param.leftMargin = (mWindowInfoRect.width() - arrowWidth)/ 2 - mContext.resources.getDimensionPixelSize(R.dimen.reader_quick_action_menu_space_hor)
        hideArrow!!.visibility = View.INVISIBLE
    }

    protected fun update() {
        with(mWindowInfoRect) {
            mWindow.update(left, top, width(), height())
        }
    }

    /**
     * Screen width minus both popup margins and both horizontal spaces, but never less than 320
     * dp. With a width of 1080, margins of 30 and spaces of 24, it is 1080 - 60 - 48 = 972.
     */
    val visibleMaxWidth: Int get() {
        val display = mWindowManager.defaultDisplay
        var size = Point()
        display.getSize(size)
        return Math.max(size.x
                - mPopupLeftRightMargin * 2
                - mContext.resources.getDimensionPixelSize(R.dimen.reader_quick_action_menu_space_hor) * 2
                , UIUtil.dpToPx(320))
    }


    /**
     * Gathers what is needed to map page-content rects to screen coordinates: the page view's
     * screen location, its content margins and the screen size. With hasIconMark, the bottom
     * padding grows by the height of the selector icon.
     */
    internal class PageViewInfo(var mPageView: PageView, hasIconMark: Boolean) {
        var mLocation = IntArray(2)
        var mScreenSize = Point()
        var mContext = mPageView.context!!
        var mTopAddedMargin = UIUtil.dpToPx(2)
        var mBottomAddedMargin = mTopAddedMargin

        init {
            mPageView.getLocationOnScreen(mLocation)
            if (hasIconMark) {
                QMUIDrawableHelper.getVectorDrawable(mContext, R.drawable.icon_reading_selector_right)?.let {
                    mBottomAddedMargin += it.intrinsicHeight
                }
            }
            val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getSize(mScreenSize)
        }


        var mContentLeftRightMargin = 0
        var mContentTopMargin = 0
        var mContentBottomMargin = 0

        /**
         * Init blocks and property initializers run in source order, so the content margins start
         * at 0 and are filled from the page view here.
         */
        init {
            mContentLeftRightMargin = mPageView.pageViewContentLeftMargin
            mContentTopMargin = mPageView.pageViewContentTopMargin
            mContentBottomMargin = mPageView.pageViewContentBottomMargin
        }

        fun mapRectToScreen(resource: Rect): Rect {
            val ret = Rect()
            // Only moves the rect and keeps its size. A line at (10, 50), content margins of 40
            // and 60, and a view at (0, 100) maps to left 50 and top 210.
            ret.left = resource.left +  mContentLeftRightMargin + mLocation[0]
            ret.right = ret.left + resource.width()
            ret.top = resource.top + mContentTopMargin + mLocation[1]
            ret.bottom = ret.top + resource.height()

            return ret
        }
    }

    companion object {

        private val TAG = "WeTeXPopWindow"
        /**
         * Companion fields, so every popup shares these margins and any change to them affects all
         * instances.
         */
        protected var mPopupLeftRightMargin = UIUtil.dpToPx(10)
        protected var mPopupTopBottomMargin = UIUtil.dpToPx(10)

        /**
         * Returns the screen rect to anchor a popup of containerHeight to, or null when the range
         * has no line rects on this page. For multi-line selections, the rect is stretched so the
         * side where the popup should go stays free.
         */
        fun calculateFrameInPageInChar(
                pageView: PageView, startUiPosInChar: Int,
                endUiPosInChar: Int, containerHeight: Int,
                topFirst: Boolean, hasIconMark: Boolean): Rect? {
            val pageViewInfo = PageViewInfo(pageView, hasIconMark)
            var resultRect: Rect?
            var bounds: ArrayList<Rect> = arrayListOf<Rect>()
            val page = pageView.page

            val out = IntArray(2)
            // Clips the requested character range to this page into out, then collects one rect
            // per line it covers.
            page.intersection(startUiPosInChar, endUiPosInChar, out)
            page.getLineRect(out[0], out[1], bounds)

            if (bounds.isEmpty()) {
                WRLog.log(Log.DEBUG, TAG, "calculateFrameInPageInChar:selection line rect is empty; bookId = ${page.bookId} ; out[0] = ${out[0]} ; out[1] = ${out[1]}")
                return null
            }

            // A single line needs no side choice. It only gets the top and bottom padding added.
            if (bounds.size == 1) {
                resultRect = bounds[0]
                resultRect = pageViewInfo.mapRectToScreen(resultRect)
                resultRect.bottom += pageViewInfo.mBottomAddedMargin
                resultRect.top -= pageViewInfo.mTopAddedMargin
                return resultRect
            }

            // 首选放在上面
            if (topFirst) {
                resultRect = bounds[0]
                resultRect = pageViewInfo.mapRectToScreen(resultRect)
                // 上空间足够
                if (resultRect.top >= mPopupTopBottomMargin + containerHeight + pageViewInfo.mTopAddedMargin) {
                    resultRect.top -= pageViewInfo.mTopAddedMargin
                    // Stretching the bottom to the screen edge leaves only the space above the
                    // first line outside the anchor.
                    resultRect.bottom = pageViewInfo.mScreenSize.y
                    // 上面的空间不够，选择放到下边
                } else {
                    // Falls back to the last line, which needs containerHeight of free space below
                    // its padded bottom and the margin.
                    resultRect = bounds[bounds.size - 1]
                    resultRect = pageViewInfo.mapRectToScreen(resultRect)
                    // 下空间足够
                    if (pageViewInfo.mScreenSize.y - (resultRect.bottom + pageViewInfo.mBottomAddedMargin)
                            - mPopupTopBottomMargin >= containerHeight) {
                        // Setting top to 0 leaves only the space below the last line outside the
                        // anchor.
                        resultRect.bottom += pageViewInfo.mBottomAddedMargin
                        resultRect.top = 0
                        // 两个空间都不够，位置取中
                    } else {
                        // Neither side has room, so a full-width rect is built around the middle.
                        // With a view height of 1800, a margin of 30 and a content top of 60, top
                        // is 900 + 30 + 60 - 50 = 940 and bottom is 1040.
                        resultRect.left = 0
                        resultRect.right = pageViewInfo.mScreenSize.x
                        // 中间位置
                        resultRect.top = pageView.height / 2 + mPopupTopBottomMargin + pageViewInfo.mContentTopMargin - 50
                        //高度也是垃圾数据
                        resultRect.bottom = resultRect.top  + 100
                    }
                }
            } else {
                // The mirror order: the last line and the space below are tried first, then the
                // first line and the space above.
                resultRect = bounds[bounds.size - 1]
                resultRect = pageViewInfo.mapRectToScreen(resultRect)
                // 下空间足够
                if (pageViewInfo.mScreenSize.y - (resultRect.bottom + pageViewInfo.mBottomAddedMargin)
                        - mPopupTopBottomMargin >= containerHeight) {
                    resultRect.bottom += pageViewInfo.mBottomAddedMargin
                    resultRect.top = 0
                    // 下面的空间不够，选择放到上边
                } else {
                    resultRect = bounds[0]
                    resultRect = pageViewInfo.mapRectToScreen(resultRect)
                    // 上空间足够
                    if (resultRect.top >= containerHeight + mPopupTopBottomMargin + pageViewInfo.mTopAddedMargin) {
                        resultRect.bottom = pageViewInfo.mScreenSize.y
                        resultRect.top -= pageViewInfo.mTopAddedMargin
                    // 两个空间都不够，位置取中
                    } else {
                        // The same fallback as the topFirst branch, but centred on half the screen
                        // height rather than the page view's height.
                        resultRect.left = 0
                        resultRect.right = pageViewInfo.mScreenSize.x
                        resultRect.top = pageViewInfo.mScreenSize.y / 2 + mPopupTopBottomMargin + pageViewInfo.mContentTopMargin - 50
                        //高度也是垃圾数据
                        resultRect.bottom = resultRect.top  + 100
                    }
                }
            }

            return resultRect
        }
    }
}
