package com.tencent.calvaza.reader.container.view

import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.Review
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.RelativeLayout

import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.QuickJumpRecord
import com.tencent.calvaza.eink.databinding.ReaderActionFrameBinding
import com.tencent.calvaza.eink.databinding.ReaderFontSettingTableBinding
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.container.settingtable.FontSettingTable
import com.tencent.calvaza.util.WRLog

/**
 * The reader's tool frame over the page: top bar, foot bar, the panel opened from the foot bar
 * (the font table), the floating buttons (write review, back to the old progress, translate) and
 * the pull-to-close view. Shown when the reader leaves full-screen state, hidden (with a fade) when
 * it returns to it. Its children come from the reader_action_frame layout; [delayInit] binds them.
 */
class ReaderActionFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RelativeLayout(context, attrs, defStyle), View.OnClickListener {

    /** Told when the write-review button is tapped. */
    interface OnWriteReviewListener {
        fun onWriteReviewListener(source: View, isChapterReview: Boolean)

        /**
         * A reply to [comment] of [review] is to be written (the reader layout opens its write
         * popup for it). Nothing happens unless overridden.
         */
        fun onWriteReplyCommentListener(review: Review, comment: Comment) {}
    }

    var mActionHandler: PageViewActionDelegate? = null
        private set

    private var mOnWriteReviewListener: OnWriteReviewListener? = null

    private var mBinding: ReaderActionFrameBinding? = null
    private val binding: ReaderActionFrameBinding
        get() = mBinding ?: ReaderActionFrameBinding.bind(this).also { mBinding = it }

    /** Built on first use and added above the foot bar when it first becomes the current panel. */
    private val mFontTable: FontSettingTable by lazy {
        val table = ReaderFontSettingTableBinding.inflate(LayoutInflater.from(context), this, false).root
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.addRule(ABOVE, binding.readerBottomActionbar.id)
        table.layoutParams = params
        table
    }

    private var mCurrentFootView: View? = null
    private var mIsAnimating = false
    private var mOfflinePercent = 0
    private val mOutRect = Rect()
    private val mInDuration = 200
    private val mOutDuration = 240

    /** Binds the children and wires their clicks; called once after inflating the layout. */
    fun delayInit() {
        val b = binding
        b.readerTopActionbar.setOnItemClickListener(this)
        b.readerBottomActionbar.setOnItemClickListener(this)
        b.readerTopBookmark.setOnClickListener(this)
        b.readerBottomTranslation.setOnClickListener(this)
        b.readerButtonContainer.readerWriteReview.setOnClickListener(this)
        b.readerButtonContainer.readerBottomQuickJumpButton.visibility = View.GONE
        setDefaultPanel()
    }

    fun setReaderActionHandler(handler: PageViewActionDelegate?) {
        mActionHandler = handler
        binding.readerTopBookmark.setHandler(handler)
        mFontTable.setActionHandler(handler)
    }

    fun setOnWriteReviewListener(listener: OnWriteReviewListener?) {
        mOnWriteReviewListener = listener
    }

    fun setFootBarEnable() {
        binding.readerBottomActionbar.setActionBarEnable(true)
    }

    // ---- state refreshes ----

    fun notifyStateChanged() {
        if (mActionHandler == null) return
        notifyTopBarStateChange()
        notifyIconStateChange()
        renderTranslateButton()
    }

    fun notifyTopBarStateChange() {
        if (mActionHandler == null) return
        binding.readerTopActionbar.refreshButton(mActionHandler)
        binding.readerTopBookmark.refreshButton()
    }

    fun notifyIconStateChange() {
        updateFootBarButtons()
    }

    fun notifyProgressTableStateChanged() {
        if (mActionHandler == null) return
        if (mCurrentFootView == mFontTable) {
            mFontTable.update()
        }
    }

    /** The download percent of the offline book in the top bar; it only grows, 0 starts over. */
    fun updateOfflineDownloadPercent(percent: Int) {
        if (percent != 0 && percent <= mOfflinePercent) return
        mOfflinePercent = percent
        binding.readerTopActionbar.renderLoadingPercent(percent)
    }

    fun updateFontNameAndSize(fontName: String, fontSize: Int) {
        mFontTable.updateFontList(fontName)
        mFontTable.updateFontNameToUI()
    }

    /** The translate button shows only when the handler says translation can be used. */
    fun renderTranslateButton() {
        val canUse = mActionHandler?.checkCanUseTranslate() == true
        binding.readerBottomTranslation.visibility = if (canUse) View.VISIBLE else View.GONE
    }

    fun handleTranslateButtonClick(checkUseTranslate: Boolean, userClick: Boolean) {
        mActionHandler?.handleTranslateButtonClick(checkUseTranslate, userClick)
        renderTranslateButton()
    }

    // ---- back to the old progress ----

    fun showQuickJumpButton(returnPositionRecord: QuickJumpRecord) {
        val button = binding.readerButtonContainer.readerBottomQuickJumpButton
        button.visibility = View.VISIBLE
        // Replaced on every call, so it always jumps to the latest record.
        button.setOnClickListener {
            val page = returnPositionRecord.returnPage
            mActionHandler?.moveToChapterAtPosition(page.chapterUid, page.charPos, page.pageOffset)
            returnPositionRecord.clearShowProgress()
            button.visibility = View.GONE
        }
    }

    fun hideQuickJumpButton() {
        binding.readerButtonContainer.readerBottomQuickJumpButton.visibility = View.GONE
    }

    // ---- font table ----

    /** Shows the frame with the font table as its panel, without animation. */
    fun simpleShowFontTable() {
        setVisibility(View.VISIBLE, false, true)
        changeFootBar(mFontTable)
    }

    /** Height of the font table plus the foot bar, measured at the frame's width when not laid out. */
    fun fontTableHeightWithFootBar(): Int {
        val foot = binding.readerBottomActionbar
        val widthSpec = MeasureSpec.makeMeasureSpec(if (width > 0) width else resources.displayMetrics.widthPixels, MeasureSpec.EXACTLY)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val tableHeight = mFontTable.height.takeIf { it > 0 } ?: run {
            mFontTable.measure(widthSpec, heightSpec)
            mFontTable.measuredHeight
        }
        val footHeight = foot.height.takeIf { it > 0 } ?: run {
            foot.measure(widthSpec, heightSpec)
            foot.measuredHeight
        }
        return tableHeight + footHeight
    }

    // ---- pull to close ----

    fun doOffsetView(targetTop: Int) {
        binding.readerPushBack.doOffsetView(targetTop, height)
    }

    fun changePushStatus(releaseStatus: Boolean, animate: Boolean) {
        binding.readerPushBack.changePushStatus(releaseStatus, animate)
    }

    // ---- touches ----

    /** A tap on one of the frame's children clicks it and is taken; other taps are left alone. */
    fun iteratorIntercept(ev: MotionEvent): Boolean {
        if (visibility != View.VISIBLE) return false
        return HitChildClickGesture(this).onClick(ev)
    }

    /** True when the fling started on one of the frame's children. */
    fun isFlingBar(e1: MotionEvent, e2: MotionEvent): Boolean {
        val x = e1.x.toInt()
        val y = e1.y.toInt()
        val hit = hitChildView(x, y) ?: return false
        return !needIgnoreHit(hit, x, y)
    }

    /** The topmost visible child under (x, y), or null. */
    fun hitChildView(x: Int, y: Int): View? {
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

    /**
     * The button container and the action frame span more than their buttons: a touch in the gaps
     * between their visible children is not theirs.
     */
    fun needIgnoreHit(view: View, x: Int, y: Int): Boolean {
        if (view !== binding.readerButtonContainer.root && view !== binding.actionFrame) return false
        if (view.alpha <= 0f) return false
        val group = view as ViewGroup
        val location = IntArray(2)
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                child.getLocationInWindow(location)
                if (x > location[0] && x < location[0] + child.width &&
                    y > location[1] && y < location[1] + child.height) {
                    return false
                }
            }
        }
        return true
    }

    // ---- clicks ----

    override fun onClick(view: View) {
        val b = binding
        when {
            view === b.readerButtonContainer.readerWriteReview -> {
                mOnWriteReviewListener?.onWriteReviewListener(view, false)
            }
            view === b.readerBottomTranslation -> handleTranslateButtonClick(true, true)
            view === b.readerTopBookmark -> notifyTopBarStateChange()
            else -> when (view.id) {
                com.tencent.calvaza.ui.R.id.reader_bottom_back_button -> {
                    reset()
                    mActionHandler?.popbackFragment()
                }
                com.tencent.calvaza.ui.R.id.reader_chapter -> {
                    mActionHandler?.scrollCatalog(true, CatalogLayout.STATE.CHAPTER)
                    reset()
                }
                com.tencent.calvaza.ui.R.id.reader_note -> {
                    mActionHandler?.scrollCatalog(true, CatalogLayout.STATE.NOTE)
                    reset()
                }
                com.tencent.calvaza.ui.R.id.reader_font -> {
                    if (mCurrentFootView == mFontTable) {
                        closeFootPanel()
                    } else {
                        changeFootBar(mFontTable)
                    }
                }
                com.tencent.calvaza.ui.R.id.reader_tts -> {
                    reset()
                    mActionHandler?.goToTTSFragment()
                }
            }
        }
    }

    // ---- panels ----

    /** False when the view already is the panel. */
    private fun changeFootBar(view: View): Boolean {
        if (mCurrentFootView == view) return false
        fadeOut(mCurrentFootView, null, false)
        if (view.parent == null) {
            addView(view, -1)
        }
        (binding.readerButtonContainer.root.layoutParams as? LayoutParams)?.addRule(ABOVE, view.id)
        fadeIn(view, null, false)
        mCurrentFootView = view
        updateFootBarButtons()
        return true
    }

    private fun closeFootPanel() {
        fadeOut(mCurrentFootView, null, false)
        (binding.readerButtonContainer.root.layoutParams as? LayoutParams)?.addRule(ABOVE, binding.readerBottomActionbar.id)
        setDefaultPanel()
        requestLayout()
    }

    private fun setDefaultPanel() {
        binding.readerBottomActionbar.updateButtonSelected(0)
        mCurrentFootView = null
    }

    private fun updateFootBarButtons() {
        val id = if (mCurrentFootView != null && mCurrentFootView == mFontTable) com.tencent.calvaza.ui.R.id.reader_font else 0
        binding.readerBottomActionbar.updateButtonSelected(id)
    }

    private fun fadeIn(view: View?, listener: Animation.AnimationListener?, animate: Boolean) {
        QMUIViewHelper.fadeIn(view, mInDuration, listener, animate)
    }

    private fun fadeOut(view: View?, listener: Animation.AnimationListener?, animate: Boolean) {
        QMUIViewHelper.fadeOut(view, mOutDuration, listener, animate)
    }

    fun hideSheetDialog() {
        if (mCurrentFootView != null) {
            closeFootPanel()
        }
    }

    /** Closes the open panel first; a second press hides the frame. Always consumed when shown. */
    fun onBackPressed(): Boolean {
        if (visibility != View.VISIBLE) return false
        if (mCurrentFootView != null) {
            closeFootPanel()
        } else {
            reset()
        }
        return true
    }

    // ---- showing and hiding ----

    override fun setVisibility(visibility: Int) {
        setVisibility(visibility, true, true)
    }

    /** Hides the frame, closing its panel, and puts the reader back in full-screen state. */
    @JvmOverloads
    fun reset(animation: Boolean = true, status: Boolean = true) {
        (binding.readerButtonContainer.root.layoutParams as? LayoutParams)?.addRule(ABOVE, binding.readerBottomActionbar.id)
        setVisibility(View.GONE, animation, status)
    }

    fun setVisibility(visibility: Int, animation: Boolean, status: Boolean) {
        if (mIsAnimating || visibility == getVisibility()) return
        val b = binding
        if (visibility == View.VISIBLE) {
            setFullScreenState(false)
            if (status) mActionHandler?.showStatusBar()
            super.setVisibility(visibility)
            if (animation) mIsAnimating = true
            WRLog.log(Log.DEBUG, TAG, "fade in")
            fadeIn(b.readerTopActionbar, null, animation)
            fadeIn(b.readerBottomActionbar, null, animation)
            fadeIn(mCurrentFootView, null, animation)
            fadeIn(b.readerButtonContainer.root, object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    mIsAnimating = false
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            }, animation)
            if (!animation) mIsAnimating = false
        } else {
            setFullScreenState(true)
            if (status) mActionHandler?.hideStatusBar()
            WRLog.log(Log.DEBUG, TAG, "fade out")
            fadeOut(b.readerTopActionbar, null, animation)
            fadeOut(b.readerBottomActionbar, null, animation)
            fadeOut(mCurrentFootView, null, animation)
            val hide = {
                mCurrentFootView?.let { if (it.parent != null) removeView(it) }
                setDefaultPanel()
                super.setVisibility(visibility)
                mIsAnimating = false
            }
            if (animation) {
                mIsAnimating = true
                fadeOut(b.readerButtonContainer.root, object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        hide()
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationStart(animation: Animation) {}
                }, true)
            } else {
                fadeOut(b.readerButtonContainer.root, null, false)
                hide()
            }
        }
    }

    companion object {
        private const val TAG = "ReaderActionFrame"

        private var fullScreen = true

        /** True while the reader shows its pages alone, the tool frame hidden. */
        @JvmStatic
        val isFullScreenState: Boolean
            get() = fullScreen

        /** Same as [isFullScreenState], for callers that ask with a call. */
        @JvmStatic
        @JvmName("isFullScreenStateNow")
        fun isFullScreenState(): Boolean = fullScreen

        @JvmStatic
        fun setFullScreenState(fullScreenState: Boolean) {
            fullScreen = fullScreenState
        }
    }
}
