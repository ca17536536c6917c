/*
 * Hosts the reader's overlay controls over a PDF: a top bar, a bottom action bar, a button
 * container, a mask and at most one extra foot panel at a time, such as the lazily built progress
 * table. Clicks from both bars and the mask go to onClick, which works through actionHandler to
 * turn pages, open the catalog, leave or start PDF-to-EPUB conversion. Foot panels change only
 * through changeFootBar, hideFootBar and toggleFootBar, and each of them then refreshes the mask,
 * the button container anchor and the selected footer button. Touches reach the frame through
 * interceptTouch and onLogicTouchEvent, and a tap that lands on no control hides the whole frame
 * through reset.
 */
package com.tencent.calvaza.pdf.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import com.github.barteksc.pdfviewer.PDFView
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.notFreePayingMemberCardValid
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.FeaturePdfToEpubNeedMember
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pdf.PdfActionDelegate
import com.tencent.calvaza.pdf.PdfBookMark
import com.tencent.calvaza.pdf.PdfCatalogLayout
import com.tencent.calvaza.pdf.PdfToEpubWatcher
import com.tencent.calvaza.pdf.fragment.PdfInfo
import com.tencent.calvaza.reader.container.settingtable.PdfProgressTable
import com.tencent.calvaza.reader.container.settingtable.ProgressAdapter
import com.tencent.calvaza.reader.container.settingtable.ReaderSettingBottomSheet
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.MaskViewWithElevation
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.TranslatePdfToEpubBottomSheetBuilder
import com.tencent.calvaza.reader.pencil.TrailUseManager
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.RulerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.bottomsheet.showForEPaper
import com.tencent.calvaza.util.ShadowTools
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import moai.core.watcher.Watchers
import moai.feature.Features
import rx.android.schedulers.AndroidSchedulers

class PdfActionFrame @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle), View.OnClickListener, TouchInterface {

    private val TAG = "PdfActionFrame"
    /**
     * Reused by hitChildView for every hit test, so no Rect is allocated per touch event.
     */
    private val mOutRect = Rect()

    private val mFootActionBar by bindView<PdfFootActionBar>(R.id.pdf_bottom_actionbar)
    private val mTopActionBar by bindView<PdfTopActionBar>(R.id.pdf_top_actionbar)
    private val mMaskView by bindView<MaskViewWithElevation>(R.id.pdf_actionframe_mask)
    private val mButtonContainer by bindView<ViewGroup>(R.id.reader_button_container)
    /**
     * Ids of foot panels that need the mask shown beneath them; updateMask checks only this array.
     */
    private val mNeedMaskFooterViews = intArrayOf(com.tencent.calvaza.qr.R.id.reader_chapter)

    var pdfView: PDFView? = null
    /**
     * The setter refreshes the top bar's buttons at once, so buttons that depend on the handler
     * match it even before the frame is shown.
     */
    var actionHandler: PdfActionDelegate? = null
        set(value) {
            field = value
            mTopActionBar.refreshButton(field)
        }
    /**
     * The only foot panel currently shown, or null. It decides mask visibility, the button
     * container anchor and the selected footer button.
     */
    private var mCurrentFootView: View? = null
    private var mPdfInfo: PdfInfo? = null

    /**
     * True once the current gesture has been claimed by this frame; interceptTouch returns it.
     */
    private var mNeedHandleTouch = false

    private var mProgressTable: PdfProgressTable? = null

    /**
     * Does nothing if footBar is already current. Otherwise hides the old panel, inserts the new
     * one into this layout on first use, shows it and refreshes the dependent state. Passing null
     * just hides the current panel.
     */
    private fun changeFootBar(footBar: View?) {
        if (mCurrentFootView === footBar) {
            return
        }

        if (mCurrentFootView != null) {
            fadeOut(mCurrentFootView)
        }

        if (footBar != null) {
            if (footBar.parent == null) {
                var index = -1
                for (i in 0..mButtonContainer.childCount - 1) {
                    if (getChildAt(i) == mFootActionBar) {
                        index = i
                        break
                    }
                }
                addView(footBar, index)
            }
        }

        mCurrentFootView = footBar

        if (mCurrentFootView != null) {
            fadeIn(mCurrentFootView)
        }
        updateMask()
        updateButtonContainerVisibility()
        updateFootBarButtons()
    }

    private fun fadeIn(view: View?) {
        if (view == null) { return }
        view.alpha = 1.0f
        view.visibility = View.VISIBLE
    }

    private fun fadeOut(view: View?) {
        if (view == null) { return }
        view.visibility = View.GONE
        // Setting sheets are told they were dismissed whenever they are hidden this way, including
        // when the whole frame fades out.
        if (view is ReaderSettingBottomSheet) {
            view.onDismiss()
        }
    }


    /**
     * Ignored unless footBar is the current panel, so a stale reference cannot hide a different
     * panel.
     */
    private fun hideFootBar(footBar: View?) {
        if (mCurrentFootView !== footBar) {
            return
        }
        fadeOut(mCurrentFootView)
        mCurrentFootView = null
        updateMask()
        updateButtonContainerVisibility()
        updateFootBarButtons()
    }

    /**
     * While visible, ACTION_DOWN always claims the gesture. If it lands on no visible child, or on
     * an empty part of the button container, the frame is hidden first but the rest of the gesture
     * is still consumed here. A MOVE that arrives unclaimed hides the frame and claims the
     * gesture. While hidden, nothing is claimed.
     */
    override fun interceptTouch(ev: MotionEvent): Boolean {
        if (visibility == View.VISIBLE) {
            val action = ev.action
            val x = ev.x.toInt()
            val y = ev.y.toInt()
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    val hitView = hitChildView(x, y)
                    if (hitView == null || needIgnoreHit(hitView, x, y)) {
                        reset()
                    }
                    mNeedHandleTouch = true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!mNeedHandleTouch) {
                        reset()
                        mNeedHandleTouch = true
                    }

                }
            }
        } else {
            mNeedHandleTouch = false
        }

        return mNeedHandleTouch
    }

    /** 点击落在 reader_button_container 中可见子 view 之外时，忽略这次点击 */
    private fun needIgnoreHit(hitView: View, rawX: Int, rawY: Int): Boolean {
        // Only applies to the visible, non-transparent button container. A hit anywhere else is
        // never ignored.
        if (hitView.id == R.id.reader_button_container && hitView.visibility == View.VISIBLE && hitView.alpha > 0) {
            val targetContainer = hitView as ViewGroup
            val childCount = targetContainer.childCount
            var hit = false
            val location = IntArray(2)
            for (i in 0..childCount - 1) {
                val child = targetContainer.getChildAt(i)
                if (child.visibility == View.VISIBLE) {
                    // Child bounds come from window coordinates and the test is strict. A child at
                    // (100, 200) sized 50 by 40 accepts x from 101 to 149 and y from 201 to 239; a
                    // point on an edge counts as a miss.
                    child.getLocationInWindow(location)
                    if (rawX > location[0] && rawX < location[0] + child.width) {
                        if (rawY > location[1] && rawY < location[1] + child.height) {
                            hit = true
                            break
                        }
                    }
                }
            }
            return !hit
        }
        return false
    }

    fun notifyActionFrameTopBarChanged() {
        mTopActionBar.refreshButton(actionHandler)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.reader_top_backbutton, com.tencent.calvaza.qr.R.id.reader_bottom_back_button -> {
                resetAndPopBack()
            }
            R.id.reader_top_trans -> {
                // When offline, watchers are told that conversion failed for this book, using an
                // empty id if the book has none.
                if (!NetworkUtil.isNetworkConnected()) {
                    actionHandler?.book?.let {
                        Watchers.of(PdfToEpubWatcher::class.java).toEpubFail(it.bookId ?: "")
                    }
                }
                // If the feature flag cannot be read, membership is treated as required.
                val needMembercard = try {
                    Features.get(FeaturePdfToEpubNeedMember::class.java)
                } catch (e: Exception) {
                    true
                }
                if (needMembercard && !notFreePayingMemberCardValid(AccountManager.instance.getMemberCardSummary())) {
                    // Users without a valid paid card may still convert if the trial manager
                    // allows it for this book.
                    val canTrail = TrailUseManager.checkCanTrail("KEY_PDF_TO_EPUB_TRAIL", actionHandler?.book?.bookId ?: "")
                    if (!canTrail) {
                        // The upsell sheet needs a FragmentActivity. Any other context gets a
                        // toast instead.
                        val act = context as? FragmentActivity
                        if (act == null) {
                            Toasts.s("PDF 切换电子书仅对付费会员开放")
                            return
                        }
                        TranslatePdfToEpubBottomSheetBuilder(context).apply {
                            setCanFreeTrail(false)
                            this.buyCardAction = {
                                actionHandler?.gotoBuyMemberShip()
                            }
                            build().showForEPaper()
                        }
                        return
                    }
                }

                // The conversion button is disabled before the request. The service call runs on a
                // background scheduler and its result is handled on the main thread.
                actionHandler?.also { handler ->
                    toggleTransButton(false)
                    handler.book?.also { book ->
                        WRKotlinService.of(BookService::class.java)
                                .transToEpubModeFromPdfMode(context, book, handler.currentPage)
                                ?.subscribeOn(WRSchedulers.background())
                                ?.observeOn(AndroidSchedulers.mainThread())
                                ?.subscribe({
                                    WRLog.log(Log.INFO, TAG, "transToEpubModeFromPdfMode succ it?.transStatus=${it?.transStatus}")
                                    // Only a transStatus of "succ" counts as success. A null
                                    // result or any other status is reported as a failure, just
                                    // like an error.
                                    if (it?.transStatus == "succ") {
                                        Watchers.of(PdfToEpubWatcher::class.java).toEpubSuccess(book.bookId ?: "", it)
                                    } else {
                                        Watchers.of(PdfToEpubWatcher::class.java).toEpubFail(book.bookId ?: "")
                                    }
                                }, {
                                    WRLog.log(Log.ERROR, TAG, "transToEpubModeFromPdfMode fail", it)
                                    Watchers.of(PdfToEpubWatcher::class.java).toEpubFail(book.bookId ?: "")
                                })
                    }
                }
            }

            R.id.pdf_actionframe_mask -> {
                // Hiding the frame already clears the current foot panel through setDefaultPanel.
                // This call therefore gets null, and only refreshes the mask, button container and
                // footer selection.
                visibility = View.GONE
                QMUIKeyboardHelper.hideKeyboard(this)
                hideFootBar(mCurrentFootView)
            }
            com.tencent.calvaza.qr.R.id.reader_top_bookshelf -> {
                actionHandler?.clickShelfButton()
                // Shelf state may change on click, so the top bar is refreshed before the frame is
                // hidden.
                mTopActionBar.refreshButton(actionHandler)
                reset()
            }
            com.tencent.calvaza.qr.R.id.reader_chapter -> {
                actionHandler?.scrollCatalog(true, PdfCatalogLayout.STATE.CHAPTER)
                hideFootBar(mCurrentFootView)
            }
            com.tencent.calvaza.qr.R.id.reader_progress -> {
                // The progress table and its ruler are built once, on the first tap, and reused
                // after that.
                if (mProgressTable == null) {
                    mProgressTable = LayoutInflater.from(context).inflate(R.layout.progress_table_pdf, null) as PdfProgressTable

                    var progressParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    // The table sits directly above the bottom action bar.
                    progressParams.addRule(RelativeLayout.ABOVE, mFootActionBar.id)
                    mProgressTable?.layoutParams = progressParams
                    mProgressTable?.hideBottomPart()
                    mProgressTable?.setActionListener(object : PdfProgressTable.ActionListener {
                        override fun onStopIndexChangeTouch(thumbIndex: Int) {
                            // After a thumb drag ends, the page is turned and the table is synced
                            // to the chosen index.
                            actionHandler?.turnToPage(thumbIndex)
                            mProgressTable?.onMoveToPage(thumbIndex)
                        }

                        override fun onClickPrevious() {
                            // With no handler, the current page counts as 0. On page 0 the
                            // previous page is -1, so nothing happens.
                            val previousPage = (actionHandler?.currentPage ?: 0) - 1
                            if (previousPage >= 0) {
                                actionHandler?.turnToPage(previousPage)
                                mProgressTable?.onMoveToPage(previousPage)
                            }
                        }

                        override fun onClickNext() {
                            // With pageCount 10 and current page 9, next is 10 and is rejected.
                            // With no handler, pageCount is 0 and every move is rejected.
                            val nextPage = (actionHandler?.currentPage ?: 0) + 1
                            if (nextPage < (actionHandler?.pageCount ?: 0)) {
                                actionHandler?.turnToPage(nextPage)
                                mProgressTable?.onMoveToPage(nextPage)
                            }
                        }

                        override fun onRulerScrollEnd(thumbIndex: Int) {
                            // Ruler scrolling jumps the PDF view directly rather than going
                            // through actionHandler.
                            pdfView?.jumpTo(thumbIndex)
                        }

                    })

                    // set ruler view
                    val rulerView = RulerView(context)
                    // Half the frame's width, measured now. The left margin centres it in the
                    // button container when that container is as wide as the frame.
                    var params = RelativeLayout.LayoutParams(width/2, LayoutParams.WRAP_CONTENT)
                    params.leftMargin = (mButtonContainer.width - params.width) / 2
                    params.bottomMargin = UIUtil.dpToPx(16)
                    params.addRule(RelativeLayout.ABOVE, mProgressTable!!.id)
                    params.alignWithParent = true
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    rulerView.layoutParams = params
                    // The ruler starts hidden and disabled. The progress table is handed a
                    // reference to it and controls it from then on.
                    rulerView.visibility = View.GONE
                    rulerView.isEnabled = false
                    rulerView.setUI(UIUtil.dpToPx(14),
                            ContextCompat.getColor(context, com.tencent.qbar.R.color.white),
                            ContextCompat.getColor(context, com.tencent.qbar.R.color.white),
                            UIUtil.dpToPx(5).toFloat(),
                            ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
                    rulerView.setScale(0.5f)
                    mProgressTable?.setRulerView(rulerView)
                    mButtonContainer.addView(rulerView)

                    mProgressTable?.setAdapter(object : ProgressAdapter() {
                        override fun getEstimatePageCount(): Int {
                            return actionHandler?.pageCount ?: 0
                        }

                        override fun getCurrentEstimatePage(): Int {
                            return actionHandler?.currentPage ?: 0
                        }

                        // Only the first element of the pair is ever filled. It is empty when
                        // there are no bookmarks or the index falls outside the PDF's total page
                        // count.
                        override fun getChapterTitle(estimatePageIndex: Int): Pair<String?, String?> {
                            val bookMarks: List<PdfBookMark>? = mPdfInfo?.allBookMarks
                            if (bookMarks != null && bookMarks.isNotEmpty() && estimatePageIndex >= 0 && estimatePageIndex < (mPdfInfo?.totalPage ?: 0)) {
                                val bookMark = findBookmark(estimatePageIndex, bookMarks)
                                if (bookMark != null) {
                                    // Level-2 bookmarks are shown by title alone. Others also get
                                    // a number, which is their position in the whole bookmark list
                                    // plus one.
                                    if (bookMark.level == 2) {
                                        return Pair(resources.getString(R.string.reader_progress_chapter_title, bookMark.title), null)
                                    }
                                    return Pair(resources.getString(R.string.reader_progress_chapter_number_and_title,
                                            bookMarks.indexOf(bookMark) + 1,
                                            bookMark.title),
                                            null)
                                }
                                return Pair(null, null)
                            }
                            return Pair(null, null)
                        }

                        // Takes bookmarks in page order. With bookmarks at pages 0, 5 and 12: page
                        // 7 returns the page-5 bookmark (number 2), page 12 returns the page-12
                        // bookmark, and page 20 returns the last one. A list with one bookmark
                        // skips the loop and returns null.
                        fun findBookmark(currentPageIndex: Int, bookMarks: List<PdfBookMark>): PdfBookMark? {
                            for (i in 1..bookMarks.size -1) {
                                val bookmark = bookMarks[i]
                                val preBookmark = bookMarks[i-1]
                                // Any page before the second bookmark maps to the first bookmark,
                                // even when the page comes before the first bookmark's own page.
                                if (currentPageIndex < bookmark.pageIdx) {
                                    return preBookmark
                                }
                                if (currentPageIndex == bookmark.pageIdx.toInt()) {
                                    return bookmark
                                }
                                if (i == bookMarks.size -1) {
                                    return bookmark
                                }
                            }
                            return null
                        }

                    })
                }
                // The table is told it is shown only when the toggle opened it, not when the tap
                // closed it.
                if (toggleFootBar(mProgressTable)) {
                    mProgressTable?.onShow()
                }
            }
        }
    }

    private fun resetAndPopBack() {
        actionHandler?.popbackFragment()
    }

    /** 滚动到可见 */
    private fun smoothScrollCatalogToVisible(catalogLayout: PdfCatalogLayout) {
        catalogLayout.visibility = View.VISIBLE
        // The mask is shown under the catalog so that a tap outside it reaches the mask's click
        // handler.
        mMaskView?.visibility = View.VISIBLE
        catalogLayout.setSelection()

    }

    /** 切换到当前的 footbar */
    private fun toggleFootBar(footBar: View?): Boolean {
        // Returns false when the tap closed the current panel, and true when it opened one. A null
        // panel also returns true but changes nothing.
        if (footBar != null && footBar === mCurrentFootView) {
            hideFootBar(footBar)
            return false
        } else {
            if (footBar != null) {
                changeFootBar(footBar)
            }
            return true
        }
    }

    /**
     * Clears the current panel without fading it or touching the mask. The caller must already
     * have faded the panel out, as setVisibility does.
     */
    private fun setDefaultPanel() {
        mFootActionBar.updateButtonSelected(0)
        mCurrentFootView = null
        updateFootBarBg()
    }

    private fun updateFootBarBg() {

    }

    /**
     * Every plain visibility change also shows or hides the status bar.
     */
    override fun setVisibility(visibility: Int) {
        setVisibility(visibility, true)
    }

    fun setVisibility(visibility: Int, handleStatusBar: Boolean) {
        // Repeating the same visibility does nothing, so the fades and the full-screen state are
        // not applied twice.
        if (visibility == this.visibility) {
            return
        }

        super.setVisibility(visibility)

        if (visibility == View.VISIBLE) {
            // The shared full-screen flag tracks this frame: off while the controls show, on while
            // they are hidden.
            ReaderActionFrame.setFullScreenState(false)
            if (handleStatusBar) {
                actionHandler?.showStatusBar()
            }
            WRLog.log(Log.DEBUG, "ReaderActionFrame", "fade in")
            fadeIn(mTopActionBar)
            fadeIn(mFootActionBar)
            fadeIn(mCurrentFootView)
            fadeIn(mButtonContainer)
        } else {
            ReaderActionFrame.setFullScreenState(true)
            if (handleStatusBar) {
                actionHandler?.hideStatusBar()
            }
            WRLog.log(Log.DEBUG, "ReaderActionFrame", "fade out")
            fadeOut(mTopActionBar)
            fadeOut(mFootActionBar)
            fadeOut(mCurrentFootView)
            fadeOut(mButtonContainer)
            // Hiding also resets the footer selection and forgets the current panel, so the next
            // show starts with no panel open.
            setDefaultPanel()
        }
    }

    fun reset() {
        // Puts the button container back above the bottom bar before hiding, undoing any anchor to
        // the progress table.
        val btnParams = mButtonContainer.layoutParams as RelativeLayout.LayoutParams
        btnParams.addRule(RelativeLayout.ABOVE, mFootActionBar.id)
        mMaskView.visibility = View.GONE
        setVisibility(visibility = View.GONE, handleStatusBar = true)
    }

    /** 根据当前 footbar 显示或隐藏蒙版 */
    private fun updateMask() {
        val isMaskVisible = mMaskView.visibility == View.VISIBLE
        // return@let leaves the let block from inside forEach. The result is true only when the
        // current panel's id is listed in mNeedMaskFooterViews, and false when there is no panel.
        val isNeedMask = mCurrentFootView?.let {
            mNeedMaskFooterViews.forEach { id ->
                if (it.id == id) {
                    return@let true
                }
            }
            false
        } ?: false
        // Fades only run when the state must change, so a mask that is already correct is left
        // alone.
        if (isMaskVisible && !isNeedMask) {
            fadeOut(mMaskView)
        } else if (!isMaskVisible && isNeedMask) {
            fadeIn(mMaskView)
        }
    }

    /** 更新底，footbar 的 按钮状态 */
    private fun updateFootBarButtons() {
        // Selection id 0 is used whenever the current panel is not the progress table, including
        // when there is no panel.
        var targetButtonId = 0
        if (mCurrentFootView != null && mCurrentFootView == mProgressTable) {
            targetButtonId = com.tencent.calvaza.qr.R.id.reader_progress
        }
        mFootActionBar.updateButtonSelected(targetButtonId)
    }

    private fun updateButtonContainerVisibility() {
        // 没有 footbar 或为进度面板时，mButtonContainer 放在当前 footbar 之上
        if (mCurrentFootView == null || mCurrentFootView === mProgressTable) {
            val btnParams = mButtonContainer.layoutParams as RelativeLayout.LayoutParams
            btnParams.addRule(RelativeLayout.ABOVE, if (mCurrentFootView == null) mFootActionBar.id else mCurrentFootView!!.id)
            mButtonContainer.visibility = View.VISIBLE
        } else {
            mButtonContainer.visibility = View.GONE
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The bound views are first read after WRKotlinKnife.bind, which sets up the delegated
        // view fields above.
        WRKotlinKnife.bind(this, this)
        mMaskView.elevation = ShadowTools.SHADOW_ELEVATION.toFloat()
        mMaskView.setOnClickListener(this)
        mTopActionBar.setOnItemClickListener(this)
        mFootActionBar.setOnItemClickListener(this)
    }

    /**
     * The event goes into the normal dispatch only when a visible child lies under it. Otherwise
     * false is returned so the caller can handle the touch itself.
     */
    public override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        val rawX = ev.x.toInt()
        val rawY = ev.y.toInt()
        val hitView = hitChildView(rawX, rawY)
        if (hitView != null) {
            dispatchTouchEvent(ev)
            return true
        } else {
            return false
        }
    }

    private fun hitChildView(x: Int, y: Int): View? {
        // Children are walked from last to first, so the topmost visible child in drawing order
        // wins. getHitRect uses parent coordinates, so x and y are in this frame's space.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                child.getHitRect(mOutRect)
                if (mOutRect.contains(x, y)) {
                    return child
                }
            }
        }
        return null
    }

    override fun cancel() {
    }

    fun setPdfInfo(pdfInfo: PdfInfo) {
        mPdfInfo = pdfInfo
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Asks for window insets to be applied again after a configuration change, such as
        // rotation.
        ViewCompat.requestApplyInsets(this)
    }

    /**
     * Turns the top bar's conversion button on or off. onClick turns it off before a conversion
     * request.
     */
    fun toggleTransButton(enable: Boolean) {
        mTopActionBar.toggleTransButton(enable)
    }
}
