/*
 * Handles taps on underlined ranges in a page view. A down and an up on the same character inside
 * the page content pick the underline covering that character and show a toolbar for it. A status
 * field switches between the initial and showing states. While the toolbar shows, the next event
 * only hides it, and interceptTouch returns true so lower handlers skip that event. After a
 * dismiss, justDismiss stays true for about 200 ms so the dismissing tap is swallowed as well.
 * initQuickActionMenu creates the toolbar lazily and must run before any toolbar can appear.
 */
package com.tencent.calvaza.reader.plugin.underline

import android.content.Context
import android.util.Log
import android.view.MotionEvent
import com.google.common.collect.Range
import com.tencent.calvaza.model.domain.Bookmark
import com.tencent.calvaza.reader.container.extra.RangeUIData
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.popwindow.PwContext
import com.tencent.calvaza.reader.container.popwindow.WeTeXToolbar
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.touch.selection.SelectionType
import com.tencent.calvaza.reader.container.touchHandler.TurnPageConfig
import com.tencent.calvaza.reader.domain.Node
import com.tencent.calvaza.reader.domain.PositionType
import com.tencent.calvaza.reader.domain.UnderlineType
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.DevRuntimeException
import com.tencent.calvaza.util.WRLog
import java.util.concurrent.TimeUnit
import rx.Observable

open class UnderlineTouch(
        private val mContext: Context,
        protected val mSourceView: PageView?)
    : TouchInterface {

    companion object {
        internal val TAG = "UnderlineTouch"

        /**
         * 默认状态，可以点击笔记
         */
        const val STATUS_INIT = 0
        /**
         * 处于显示快捷菜单的状态，不接受下层点击事件，并隐藏快捷菜单
         */
        const val STATUS_SHOWING_ACTION_VIEW = 1

    }

    protected var mWeTeXToolbar: WeTeXToolbar? = null
    /**
     * Holds STATUS_INIT or STATUS_SHOWING_ACTION_VIEW; isShowingActionView and interceptTouch read
     * it.
     */
    private var status = STATUS_INIT

    /**
     * 上次点击到的 UI （重点）
     */

    private var mActionMenuUnderline: RangeUIData? = null

    /**
     * Feeds the toolbar context range; a null value falls back to 0..0 in onGetContext.
     */
    protected var actionUnderline: RangeUIData?
        get() = mActionMenuUnderline
        set(underline) {
            mActionMenuUnderline = underline
        }

    /**
     * 按下时的位置
     */
    private var downPosition = -1

    /**
     * 刚刚点击了界面（处理当在弹菜单快捷键时），特殊化忽略当前事件
     */
    internal var justDismiss = false

    /**
     * Sets the status and underline before showing the toolbar, and pauses auto-read with 64, the
     * same argument onDismiss passes when resuming.
     */
    private fun showActionView(rangeUIData: RangeUIData) {
        if (mSourceView == null) {
            return
        }
        status = STATUS_SHOWING_ACTION_VIEW
        actionUnderline = rangeUIData
        mSourceView.actionHandler?.checkPauseAutoRead(64)
        mWeTeXToolbar?.show(SelectionType.NORMAL, rangeUIData.startPos, rangeUIData.endPos, false)
    }

    /**
     * 取消当前状态，恢复到未选中时的状态。
     */
    override fun cancel() {
        status = STATUS_INIT
        actionUnderline = null
    }

    /**
     * 在指定经过解释的排版后的位置，获取特殊数据。
     */
    open fun getUIDataAtPos(charPos: Int): RangeUIData? {
        // Returns the first underline whose range contains charPos, so list order decides between
        // overlapping ranges; null when there is no page or no data.
        return mSourceView?.page?.underLineData?.firstOrNull {
            it.contains(charPos)
        }
    }


    /**
     * 隐藏操作面板，表现为已处于默认状态，不响应快捷键操作。
     */
    fun hideActionView() {
        // Does nothing in the initial state, so the toolbar is only dismissed while the status
        // says it is showing.
        if (isShowingActionView) {
            cancel()
            mWeTeXToolbar?.dismiss()
        }
    }

    fun initQuickActionMenu() {
        // Builds the toolbar once; later calls keep the existing instance.
        if (mWeTeXToolbar == null) {
            mWeTeXToolbar = WeTeXToolbar(mContext, object : WeTeXToolbar.ToolbarListener {
                override fun onDismiss() {
                    cancel()
                    mSourceView?.actionHandler?.checkResumeAutoRead(64)
                    // The flag is set here and cleared by a value delayed 200 ms on a background
                    // scheduler, so taps in that window are intercepted.
                    justDismiss = true
                    Observable.just(Unit)
                            .delay(200, TimeUnit.MILLISECONDS)
                            .subscribeOn(WRSchedulers.background())
                            .onErrorResumeNext { Observable.empty() }
                            .subscribe(
                                    { justDismiss = false },
                                    { _ -> },
                                    {}
                            )
                }

                // Clicks are allowed only while a source view exists and an underline is selected.
                override fun canClick(): Boolean {
                    return mSourceView != null
                            && mActionMenuUnderline != null
                }

                override fun getBookId(): String? {
                    return mSourceView?.actionHandler?.bookId
                }

                // Uses mSourceView!!, which throws if the view is null; canClick reports false in
                // that case.
                override fun onGetContext()
                        = PwContext(mSourceView!!,
                        mActionMenuUnderline?.startPos ?: 0,
                        mActionMenuUnderline?.endPos ?: 0)

                override fun onConfigurationChanged() {
                }
            })
            mWeTeXToolbar?.setOutsideTouchable(false)
        }
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        // 以下情况均返回为 true
        val hasSelection = mSourceView?.page?.selection?.hasSelection() ?: false
        // && binds tighter than ||, so this means (showing and no selection) or justDismiss; a
        // showing toolbar with an active selection is not intercepted.
        return isShowingActionView && !hasSelection || justDismiss
    }

    /**
     *  当前是否正在显示重点的操作视图。
     */
    val isShowingActionView: Boolean
        get() = status == STATUS_SHOWING_ACTION_VIEW



    /**
     * 处理是否显示快捷菜单。
     */
    open fun onClickUnderline(underline: RangeUIData){
        showActionView(underline)
    }

    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        if (mSourceView == null) {
            return false
        }
        val page = mSourceView.page ?: return false
        // Events before the page is laid out are ignored and not intercepted.
        if (!page.isInit) {
            return false
        }

        val actionMasked = ev.actionMasked
        // Resets the state without dismissing the toolbar.
        if (actionMasked == MotionEvent.ACTION_CANCEL) {
            cancel()
        } else if (isShowingActionView) {
            // 快捷菜单显示时，任何事件都先隐藏菜单
            hideActionView()
        } else {
            // Shifts the touch into content coordinates so it matches coordinate2Position and the
            // edge offsets below.
            val x: Int = (ev.x - mSourceView.pageViewContentLeftMargin).toInt()
            val y: Int = (ev.y - mSourceView.pageViewContentTopMargin).toInt()
            when (actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // coordinate2Position fills the shared cachePositionInfo, which ACTION_UP and
                    // showActionView(x, y) read afterwards.
                    if (page.coordinate2Position(x, y, cachePositionInfo) == PositionType.INNER) {
                        downPosition = cachePositionInfo.uiPosInChar
                    } else {
                        downPosition = -1
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // 抬起位置与按下位置一致时才显示快捷菜单
                    if (page.coordinate2Position(x, y, cachePositionInfo) == PositionType.INNER
                            && cachePositionInfo.uiPosInChar == downPosition) {
                        // Example: a press on character 120 and a release on 120 opens the menu; a
                        // release on 121 does nothing.
                        showActionView(x, y)
                    }
                }
            }
        }
        // Reports the state after handling, so an UP that just opened the toolbar returns true
        // when there is no selection.
        return interceptTouch(ev)
    }


    /**
     * One reused object holding the last resolved position; it is overwritten on every down and
     * up.
     */
    private val cachePositionInfo = Node.PositionInfo()
    private fun showActionView(x: Int, y: Int) {
        if (mSourceView == null) {
            return
        }
        val page = mSourceView.page ?: return
        // Cleared first so a tap on unmarked text leaves no stale underline.
        actionUnderline = null
        val inChar = try {
            // downPosition equals uiPosInChar here, because ACTION_UP only calls this method after
            // checking they match.
            page.isNormalChar(downPosition)
        } catch (e: DevRuntimeException) {
            // A DevRuntimeException is logged with the page number and treated as not a normal
            // character.
            WRLog.log(Log.DEBUG, TAG, "弹出快捷菜单crash时，第" + page.page + "页", e)
            false
        }
        if (inChar) { // 普通字
            val rangeUIData = getUIDataAtPos(charPos = cachePositionInfo.uiPosInChar)
            if (rangeUIData != null) {
                // 边界点击特殊处理
                if (page.cursor.readConfig().openEdgeClickTurnPage) {

                    // The length is inclusive, so startPos 10 and endPos 20 give 11 and the edge
                    // check applies; ranges of 10 characters or fewer always open.
                    if (rangeUIData.endPos - rangeUIData.startPos + 1 > 10) {
                        // Only horizontal single-page layout is checked; a null container makes
                        // the comparison false and skips the check.
                        if (!page.cursor.readConfig().isLayoutVertically
                                && mSourceView.actionHandler?.pageContainer?.isDoublePageLayout == false) {
                            // 边界区域点击不处理笔记点击
                            val turnPageConfig = TurnPageConfig
                            // Example: width 1080, margins 60 and 60, right offset 100 gives a
                            // limit of 860; taps beyond it are left for page turning.
                            if (x < turnPageConfig.leftEdgeClickOffset ||
                                    x > (mSourceView.width - mSourceView.mContentLeftMargin
                                            - mSourceView.mContentRightMargin
                                            - turnPageConfig.rightEdgeClickOffset)) {
                                return
                            }
                        }
                    }
                }
                actionUnderline = rangeUIData
                onClickUnderline(rangeUIData)
            }
        }
    }


    /**
     * 刷新数据到底层，当前这一页
     */
    open fun refreshData() {
        if (mSourceView == null) {
            return
        }
        val page = mSourceView.page ?: return
        val mUserLines = page.underLineData ?: return
        for (userLine in mUserLines) {
            WRLog.log(Log.VERBOSE, TAG, "setUserLine: UserLine range:${userLine.startPos}-${userLine.endPos}," +
                    "bookId:${userLine.underline.bookId},bookMarkId:${userLine.underline.bookMarkId}")
            page.content
                    .filter {
                        // Skips empty content nodes and inverted underline ranges, which
                        // Range.closed would reject.
                        !(it.lengthInChar() < 1)
                                && userLine.startPos <= userLine.endPos
                    }
                    .forEach {
                        val textRange = Range.closed(it.posInChar(), it.endPosInChar())//数据的在布局中的范围
                        val markRange = Range.closed(userLine.startPos, userLine.endPos)



                        // Guava treats closed ranges that share even one endpoint as connected, so
                        // [50,150] and [150,200] match but [50,149] and [150,200] do not.
                        if (markRange.isConnected(textRange)) {//范围取交集
                            WRLog.log(Log.VERBOSE, TAG, "setUserLine:paragraph range:${it.posInChar()}-${it.endPosInChar()}")//数据的在布局中的范围
                            // These are the underline's own endpoints, not the overlap, so each
                            // touched node receives the full range.
                            val paragraphStartPos = markRange.lowerEndpoint()
                            val paragraphEndPos = markRange.upperEndpoint()

                            it.setLineType(paragraphStartPos, paragraphEndPos,
                                    UnderlineType.USER_LINE, userLine.underline.style, userLine.rangeTranslateMode)

                        }
                    }
        }
    }

    /**
     * 删除某个重点。
     */
    fun remove(removeUnderline: Bookmark?) {
        WRLog.log(Log.DEBUG, TAG, "remove : ${removeUnderline?.bookMarkId}")
        if (removeUnderline == null) {
            return
        }
        // Runs only when the cursor has an underline action; it removes one bookmark id from the
        // page's chapter.
        mSourceView?.page?.cursor?.underlineAction?.also {
            val page = mSourceView.page
            val bookMarkIds = ArrayList<String>()
            bookMarkIds.add(removeUnderline.bookMarkId)
            page!!.cursor.underlineAction?.removeUnderlines(page.chapterUid, bookMarkIds)
        }
    }

    /**
     * Changes only the status; it neither shows nor dismisses the toolbar, and it leaves
     * actionUnderline as it is.
     */
    protected fun setShowingActionView(value: Boolean) {
        status = if(value) {
            STATUS_SHOWING_ACTION_VIEW
        } else {
            STATUS_INIT
        }
    }


}
