/*
 * Shows a story's text in a vertical page container and limits how far the reader can scroll until
 * more is unlocked. `getScrollOffsetRange` caps the range at `currentOpenDistance`. That cap grows
 * by `openDistanceIncCell` through `updateReadDistance`, or in `onLayout` once the reader scrolls
 * past it plus a slack. When the cap nearly reaches the full estimated range, it is dropped and
 * `allContentShowCallback` receives true. `consumeScroll` splits nested-scroll deltas between the
 * inner `PageScroller` and the parent, and reports offset and range to the injected
 * `scrollNotifier` after populating and on scroll changes. A white fade is drawn over the bottom
 * while content is limited or `inPayState` is set.
 */
package com.tencent.calvaza.reader.container.readerLayout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.nestedScroll.b_2
import com.qmuiteam.qmui.nestedScroll.c_2
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.reader.container.pagecontainer.BasePageContainer
import com.tencent.calvaza.reader.container.pagecontainer.PageContainer
import com.tencent.calvaza.reader.container.pagecontainer.PageScroller
import com.tencent.calvaza.reader.container.pagecontainer.VerticalPageContainer
import com.tencent.calvaza.reader.container.touch.StatusBarTouchHandler
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.ReaderToastView
import com.tencent.calvaza.reader.container.view.ReaderTopBannerRenderData
import com.tencent.calvaza.reader.container.view.ReaderTopBannerView
import com.tencent.calvaza.reader.cursor.WRReaderCursor

@SuppressLint("ViewConstructor")
class StoryReaderLayout @JvmOverloads constructor(context: Context,
                                               cursor: WRReaderCursor,
                                               readConfig: ReadConfigInterface,
                                               attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0)
    : BaseReaderLayout(context, cursor, readConfig, attrs, defStyleAttr), c_2 {

    /**
     * Constant true, so the init block below always sets up a limit.
     */
    private val ALLOW_READ_MORE = true
    /**
     * -1 means no limit; a positive value is the largest scroll offset currently allowed.
     */
    private var currentOpenDistance = -1
    /**
     * Step added to the limit each time more content is opened.
     */
    private var openDistanceIncCell = -1
    /**
     * Slack past the limit that the scroll must exceed before `onLayout` extends the limit by
     * itself.
     */
    private val currentScrollDeviation = h.b(context, 600)

    init {
        pageContainer.forStoryDetail = true
        // content is revealed step by step, each step one increment further
        if (ALLOW_READ_MORE) {
            // For example, if `e_2.a(this)` gave 500, each step would be 2000 and the first limit
            // would be 2000.
            openDistanceIncCell = e_2.a(this) * 4
            currentOpenDistance = openDistanceIncCell
        }
    }

    private val mGradientDrawable : GradientDrawable = GradientDrawable()
    /**
     * Height of the bottom fade drawn in `dispatchDraw`.
     */
    private var mGradientDistance = h.b(context, 96)

    var refreshPageCallback: ((Unit) -> Unit)? = null
    var allContentShowCallback: ((Boolean) -> Unit)? = null

    private var scrollNotifier : b_2.a? = null

    init {
        // Ends in opaque white at the bottom edge, so text fades out toward the limit.
        mGradientDrawable.setColors(intArrayOf(h.a(Color.WHITE, 0f) ,Color.WHITE))
        mGradientDrawable.orientation= GradientDrawable.Orientation.TOP_BOTTOM
    }

    /**
     * The getter always returns this view's context, and assigned values are ignored.
     */
    override var contextFetcher: Context
        get() = context
        set(value) {
        }

    override var mLastRenderData: ReaderTopBannerRenderData? = null

    var mToastView: ReaderToastView? = null

    /**
     * Top banners are parented to this layout itself, and assigned values are ignored.
     */
    override var mTopBannerParentView: ViewGroup
        get() = this
        set(value) {
        }

    override var mTopBannerView: ReaderTopBannerView? = null

    override fun addTopBannerView(topBannerView: ReaderTopBannerView) {
       //do nothing
    }

    fun addSubView() {
        //do nothing
    }

    override fun showRemindView(renderData: ReaderTopBannerRenderData): Boolean {

        return false
    }

    /**
     * Set by the last touch candidate during `super.dispatchTouchEvent` and read right after it.
     */
    private var eventNotHandled = false

    /**
     * Reset before every event so a stale value from an earlier event is never used.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        eventNotHandled = false
        super.dispatchTouchEvent(ev)
        // `ACTION_DOWN` is always claimed so the rest of the gesture keeps arriving here. Later
        // events are reported unhandled when no text is selected, letting the parent take them.
        return !eventNotHandled || ev.action == MotionEvent.ACTION_DOWN
    }

    override fun getTouchCandidates(): Array<TouchInterface> {
        return arrayOf(
                StatusBarTouchHandler(context),
                TouchHandler.WrapChildrenView(this),
                mGestureDetector,
                object : TouchInterface {
                    override fun interceptTouch(ev: MotionEvent): Boolean {
                        return false
                    }

                    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
                        // Only a selection object reporting no selection sets true; a null
                        // selection gives `null == false`, which is false.
                        eventNotHandled = pageContainer.selection?.hasSelection() == false
                        return false
                    }

                    override fun cancel() {

                    }
                }
        )
    }

    fun needShowShareGuideWhenScreenShot(): Boolean {
        return false
    }

    override fun notifyProgressTableStateChanged() {
        // Lets the owner redraw when the progress table changes.
        refreshPageCallback?.invoke(Unit)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // For example, with a limit of 2000 and a scroll of 2000 plus the slack plus 1, the limit
        // becomes that scroll plus one step.
        if(getCurrentScroll()> currentOpenDistance+currentScrollDeviation){
            val offset=getCurrentScroll()
                    currentOpenDistance=offset+ openDistanceIncCell
        }
    }

    override fun getScrollOffsetRange(): Int {
        var totalScrollRange = getScrollOffsetRangeIfNoReadMore()
        // A zero range (no `VerticalPageContainer` or nothing estimated) is returned uncapped.
        if(currentOpenDistance>=0 && totalScrollRange>0){
            if(openAll(totalScrollRange)){
                currentOpenDistance=-1
                // Once the limit is cleared, later calls skip this block, so true is reported once
                // per removal; false is reported on every capped call.
                allContentShowCallback?.invoke(true)
            }else{
                allContentShowCallback?.invoke(false)
                // only the opened part can be scrolled
                totalScrollRange=currentOpenDistance
            }
        }
        return totalScrollRange
    }

    private fun getScrollOffsetRangeIfNoReadMore():Int{
        return (pageContainer as? VerticalPageContainer)?.estimateTotalScrollRange()?: 0
    }

    // everything is open once the limit is gone or nearly reaches the full range
    private fun openAll(scrollRange:Int):Boolean{
        // Integer division. For example, a step of 2000 gives 666, so a limit of 9500 opens
        // everything for a range of 10000, while a limit of 2000 stays capped.
        return currentOpenDistance < 0 || openDistanceIncCell / 3 + currentOpenDistance > scrollRange
    }

    override fun getCurrentScroll():Int{
        return (pageContainer as? VerticalPageContainer)?.estimateCurrentScroll()?: 0
    }

    /**
     * Both scroll callbacks recompute the range, which may clear the limit and fire
     * `allContentShowCallback`.
     */
    override fun onProvidePageContainer(readerLayout: BaseReaderLayout): BasePageContainer {
        val pageContainer: BasePageContainer = super.onProvidePageContainer(readerLayout)
        pageContainer.setCallback(object : BasePageContainer.Callback {
            override fun onPopulateFinish() {
                scrollNotifier?.a(getCurrentScroll(), getScrollOffsetRange())
            }

            override fun onScrollChange(oldOffset: Int, newOffset: Int) {
                scrollNotifier?.a(getCurrentScroll(), getScrollOffsetRange())
            }

            override fun onScrollStart() {
            }

            override fun onScrollFinish() {
            }
        })
        return pageContainer
    }

    override fun injectScrollNotifier(scrollNotifier: b_2.a?) {
        this.scrollNotifier = scrollNotifier
    }

    /**
     * Returns the part of `scrollOffset` not consumed here. For example, at offset 1800 with range
     * 2000 and a request of 500, it scrolls 200 and returns 300.
     */
    override fun consumeScroll(scrollOffset: Int): Int {
        // `Int.MAX_VALUE` asks to jump to the end: to the limit when one is set, otherwise to the
        // last page.
        if(scrollOffset==Int.MAX_VALUE){
            val currentOffset = getCurrentScroll()
            val scrollRange = getScrollOffsetRange()
            if (currentOffset >= scrollRange) {
                return Int.MAX_VALUE
            }else if(currentOpenDistance.let { it > 0 }){
                ((pageContainer as? PageContainer)?.screenScroller as? PageScroller)?.scrollBy(scrollRange - currentOffset)?:return scrollOffset
            }else{
                (pageContainer as? PageContainer)?.let { it.turnToPageAtOffset(it.pageCount - 1, 0, false) }
            }
            // Reported as fully handled once the jump has started.
            return Int.MAX_VALUE
        }else if(scrollOffset==Int.MIN_VALUE){
            val currentOffset = getCurrentScroll()
            if(currentOffset==0){
                return Int.MIN_VALUE
            }
            pageContainer.turnToPageAtOffset(0, 0, false)
            return Int.MIN_VALUE
        }
        ((pageContainer as? PageContainer)?.screenScroller as? PageScroller)?.apply {
            val currentOffset = getCurrentScroll()
            val scrollRange = getScrollOffsetRange()
            if(scrollOffset>0){
                if (currentOffset + scrollOffset <= scrollRange) {
                    scrollBy(scrollOffset)
                    return 0
                } else if (currentOffset < scrollRange) {
                    val delta = scrollRange - currentOffset
                    scrollBy(scrollRange - currentOffset)
                    return scrollOffset - delta
                }
            }else if(scrollOffset < 0){
                // For example, at offset 100 a request of -300 scrolls -100 and returns -200.
                if (currentOffset + scrollOffset >= 0) {
                    scrollBy(scrollOffset)
                    return 0
                } else if (currentOffset > 0) {
                    val delta = -currentOffset
                    scrollBy(-currentOffset)
                    return scrollOffset - delta
                }
            }
        }
        // Reached for a zero offset, a container without a `PageScroller`, or a scroll already at
        // the edge in that direction.
        return scrollOffset
    }

    override fun turnPage(page: Int) {
        super.turnPage(page)
        // Keeps the catalog drawer in step with page turns.
        drawer?.turnPage(page)
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        drawer?.notifyChapterChanged()
    }

    override fun notifyCatalogFrameChanged() {
        super.notifyCatalogFrameChanged()
        drawer?.notifyChapterChanged()
    }

    override fun saveScrollInfo(outState: Bundle) {
        (pageContainer as? PageContainer)?.firstItemInfo?.let {
            // Saves the first visible item's position and its offset.
            outState.putInt(KEY_SCROLL_INFO_POS, it.first)
            outState.putInt(KEY_SCROLL_INFO_OFFSET, it.second)
        }
    }

    override fun restoreScrollInfo(outState: Bundle) {
        val pos = outState.getInt(KEY_SCROLL_INFO_POS, 0)
        val offset = outState.getInt(KEY_SCROLL_INFO_OFFSET, 0)
        // Missing keys read as 0, so the jump happens only when both stored values are non-zero.
        if (offset != 0 && pos != 0) {
            pageContainer.turnToPageAtOffset(pos, offset, false)
        }
    }

    /**
     * Forces the bottom fade even when all content is open.
     */
    var inPayState: Boolean = false


    companion object {
        const val KEY_SCROLL_INFO_POS = "wr_reader_scroll_info_pos"
        const val KEY_SCROLL_INFO_OFFSET = "wr_reader_scroll_info_offset"
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Checks against the uncapped range, so the fade disappears once the limit would be
        // lifted.
        if(inPayState||!openAll(getScrollOffsetRangeIfNoReadMore())) {
            canvas.save()
            // Moves the canvas so the fade covers the last `mGradientDistance` pixels of the view.
            canvas.translate(0.toFloat(),(height - mGradientDistance).toFloat())
            mGradientDrawable.setBounds(0, 0, width, mGradientDistance)
            mGradientDrawable.draw(canvas)
            canvas.restore()
        }
    }

    /**
     * Receives page turns and chapter or catalog change notifications from this layout.
     */
    var drawer: CatalogLayout? = null

    fun updateReadDistance(){
        currentOpenDistance += openDistanceIncCell
        // Triggers `onLayout`, and with it a new pass through the range checks.
        requestLayout()
    }
}
