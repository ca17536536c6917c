/*
 * Draws one reader Page and manages that page's background and loading state. Assigning a new page
 * refreshes the accessibility text and starts loading the background image. If a full-page image
 * is still pending, it also shows a centred loading view over a placeholder background. Each
 * onDraw rebuilds the shared DrawInfo, draws the page background, marks the selection, auto-read
 * and TTS underline ranges on paragraphs, and draws the content shifted by the left and top
 * content margins. It then clears the DrawInfo. Subclasses supply the margins through initMargins.
 * Bitmaps loaded during drawing are cached weakly by URL under a lock on this view.
 */
package com.tencent.calvaza.reader.container.pageview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.common.base.Joiner
import com.google.common.collect.FluentIterable
import com.google.common.collect.Range
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.bookservice.domain.ReadConfigInterface
import com.tencent.calvaza.feature.book.FeatureBookMarkPosSign
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.bitmapUtil.BitmapUtils
import com.tencent.calvaza.imgloader.bitmapUtil.FutureWithCallable
import com.tencent.calvaza.reader.domain.DrawInfo
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.domain.UnderlineType
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.util.WRLog

import java.lang.ref.WeakReference

import moai.feature.Features

import rx.functions.Action1

/**
 * The init block calls the abstract initMargins, so a subclass's implementation runs before that
 * subclass's own property initializers have run.
 */
@Suppress("LeakingThis")
@SuppressLint("ViewConstructor")
abstract class BasePageView @JvmOverloads constructor(
        context: Context,
        protected var readConfig: ReadConfigInterface,
        attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), INotchInsetConsumer, PageViewInf {

    companion object {
        private const val TAG = "BasePageView"
    }

    /**
     * Non-null only while a full-page image is pending; it is created in the page setter and
     * dropped in hideHideLoadingView.
     */
    protected var mBookLoadView: EmptyView? = null
    /**
     * The four content margins are filled by initMargins, used as the canvas translation for
     * background and content, and copied into DrawInfo on each draw.
     */
    var mContentBottomMargin: Int = 0
    var mContentLeftMargin: Int = 0
    var mContentRightMargin: Int = 0
    var mContentTopMargin: Int = 0
    /**
     * Created once in resetDrawInfo and reused across frames; clearDrawInfo drops its view and
     * bookmark references after each draw.
     */
    private var mDrawInfo: DrawInfo? = null
    protected var mFooterTopMargin: Int = 0
    protected var mHeaderTopMargin: Int = 0
    /**
     * Maps image URL to a weakly held bitmap, so entries may read back as null once collected; all
     * access is synchronized on this view.
     */
    private var mLoadedBitmap: HashMap<String, WeakReference<Bitmap?>>? = null
    /**
     * While non-null, the setBackground override stores outside background changes in
     * mCustomBackground instead of applying them.
     */
    private var mLoadingBackgroundDrawable: Drawable? = null
    // 用于记录页面自定义背景Drawable, 例如：书籍界面背景
    private var mCustomBackground: Drawable? = null

    /**
     * The setter compares by reference, so assigning the same Page instance again does nothing at
     * all.
     */
    override var page: Page = Page()
        set(page) {
            val old = field
            if (old === page) {
                return
            }
            field = page
            // onPageChange runs first, so the margins are recomputed before anything else reacts
            // to the new page.
            this.onPageChange(old, page)
            changeContentDescription()
            loadBackgroundIfNeed()
            if (needShowLoading()) {
                // If a loading view already exists, no second view or completion callback is
                // added; the existing view stays until hideHideLoadingView runs.
                if (mBookLoadView == null) {
                    mBookLoadView = EmptyView(context).also {
                        addView(it, FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER))
                        it.show(true)
                    }
                    page.addFullPageImageLoadCallable(object: FutureWithCallable.FinishCallable {
                        private fun hideLoading() {
                            // Both outcomes are posted to the view's queue, so removing the
                            // loading view and redrawing happen there rather than on whatever
                            // thread finishes the load.
                            post {
                                hideHideLoadingView()
                                reDraw()
                            }
                        }

                        override fun onError() {
                            hideLoading()
                        }

                        override fun onSuccess() {
                            hideLoading()
                        }
                    })
                }
                // The field is set before the assignment, so the override sees the same instance
                // and passes it straight to super; any other background set afterwards is stashed
                // instead.
                mLoadingBackgroundDrawable = PageLoadingBackground()
                background = mLoadingBackgroundDrawable
            }
        }

    init {
        initMargins()
        // Without this, FrameLayout skips onDraw and nothing on the page would be painted.
        setWillNotDraw(false) // 触发绘制dispatch
    }

    /**
     * Builds the page background from the page's background settings: the bitmap layer, multiplied
     * by bg.filter unless transparent, then a solid colour layer unless transparent. LayerDrawable
     * paints in list order, so the colour sits above the bitmap. An empty list yields a null
     * background.
     */
    private fun changeBackgroundDrawable(bitmap: Bitmap?) {
        val drawableList = ArrayList<Drawable>()
        val bg = page.background
        if (bg != null) {
            if (bitmap != null) {
                val bmpDrawable = BitmapDrawable(null, bitmap)
                if (bg.filter != Color.TRANSPARENT) {
                    bmpDrawable.setColorFilter(bg.filter, PorterDuff.Mode.MULTIPLY)
                }
                drawableList.add(bmpDrawable)
            }
            if (bg.color != Color.TRANSPARENT) {
                drawableList.add(ColorDrawable(bg.color))
            }
        }
        val drawable = if (drawableList.size > 0) {
            LayerDrawable(drawableList.toTypedArray())
        } else null
        // Stored before the call because the setBackgroundDrawable override prefers
        // mCustomBackground, and because hideHideLoadingView restores this value later.
        this.mCustomBackground = drawable
        setBackgroundDrawable(drawable)
    }

    private fun changeContentDescription() {
        contentDescription = run {
            // Paragraph texts joined with newlines become the accessibility description of the
            // page.
            FluentIterable.from(page.content).join(Joiner.on("\n"))
        }
    }

    private fun clearDrawInfo() {
        mDrawInfo?.run {
            pageView = null
            isTranslateLeftTopMargin = false
            bookmarks = null
        }
    }

    /**
     * First clears the auto-read underline on every non-empty paragraph, then reapplies it only if
     * the range is non-negative and ordered, the pair's second value equals page.chapterUid, and
     * the range overlaps the page. Example: page chars 100..199 and range 150..260 pass, since 150
     * <= 199 and 260 >= 100.
     */
    private fun drawAutoReadLine() {
        val page = page
        actionHandler?.run {
            autoReadHighLight?.run {
                val range = this.first
                for (paragraph in page.content) {
                    if (paragraph.lengthInChar() < 1) {
                        continue
                    }
                    paragraph.clearAutoReadLineType()
                }
                if (range != null && page.chapterUid == this.second && range.first >= 0 &&
                        range.last >= 0 && range.last >= range.first && range.first <= page.endPosInChar() &&
                        range.last >= page.posInChar()) {
                    val lowerEndpoint = range.first
                    val upperEndpoint = range.last
                    for (paragraph in page.content) {
                        if (paragraph.lengthInChar() < 1) {
                            continue
                        }
                        if (lowerEndpoint > upperEndpoint) {
                            break
                        }
                        // Closed ranges that only touch still count as connected; [150,260] and
                        // [260,300] both match. Every matching paragraph receives the whole range,
                        // not a clipped part.
                        val paragraphRange = Range.closed(paragraph.posInChar(), paragraph.endPosInChar())
                        val selectRange = Range.closed(lowerEndpoint, upperEndpoint)
                        if (selectRange.isConnected(paragraphRange)) {
                            val low = selectRange.lowerEndpoint()
                            paragraph.setLineType(low,
                                    selectRange.upperEndpoint(), UnderlineType.AUTO_READ, 0,
                                    TranslateMode.NONE_TRANSLATE)
                        }
                    }
                }
            }
        }
    }

    private fun drawContent(canvas: Canvas, drawInfo: DrawInfo?) {
        page.drawContent(canvas, null, drawInfo)
    }

    /**
     * Selection underline follows the same clear-then-apply pattern, using page.selection and
     * isPageSelected instead of a chapter check.
     */
    private fun drawSelectLine() {
        val selectRange = page.selection
        for (paragraph in page.content) {
            if (paragraph.lengthInChar() < 1) {
                continue
            }
            paragraph.clearLineType(UnderlineType.SELECT_LINE)
        }
        if (selectRange != null && selectRange.isPageSelected(page)) {
            val lowerEndpoint = selectRange.startPosition
            val upperEndpoint = selectRange.endPosition
            for (paragraph in page.content) {
                if (paragraph.lengthInChar() < 1) {
                    continue
                }
                if (lowerEndpoint > upperEndpoint) {
                    break
                }
                val paragraphRange = Range.closed(paragraph.posInChar(), paragraph.endPosInChar())
                val selectRange2 = Range.closed(lowerEndpoint, upperEndpoint)
                if (selectRange2.isConnected(paragraphRange)) {
                    val low = selectRange2.lowerEndpoint()
                    paragraph.setLineType(low,
                            selectRange2.upperEndpoint(), UnderlineType.SELECT_LINE, 0,
                            TranslateMode.NONE_TRANSLATE)
                }
            }
        }
    }

    /**
     * TTS underline repeats the auto-read logic with the TTS highlight pair and
     * UnderlineType.TTS_LINE.
     */
    private fun drawTTSLine() {
        val page = page
        actionHandler?.run {
            getTTSHighLight()?.run {
                val range = this.first

                for (paragraph in page.content) {
                    if (paragraph.lengthInChar() < 1) {
                        continue
                    }
                    paragraph.clearTTSLineType()
                }
                if (range != null && page.chapterUid == this.second && range.first >= 0 &&
                        range.last >= 0 && range.last >= range.first && range.first <= page.endPosInChar() &&
                        range.last >= page.posInChar()) {
                    val lowerEndpoint = range.first
                    val upperEndpoint = range.last
                    for (paragraph in page.content) {
                        if (paragraph.lengthInChar() < 1) {
                            continue
                        }
                        if (lowerEndpoint > upperEndpoint) {
                            break
                        }
                        val paragraphRange = Range.closed(paragraph.posInChar(), paragraph.endPosInChar())
                        val selectRange = Range.closed(lowerEndpoint, upperEndpoint)
                        if (selectRange.isConnected(paragraphRange)) {
                            val low = selectRange.lowerEndpoint()
                            paragraph.setLineType(low,
                                    selectRange.upperEndpoint(), UnderlineType.TTS_LINE, 0,
                                    TranslateMode.NONE_TRANSLATE)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no loading view exists. Otherwise it restores the stashed custom
     * background through super.setBackground, which bypasses the override's stashing branch.
     */
    private fun hideHideLoadingView() {
        mBookLoadView?.let {
            it.hide()
            removeView(it)
            mBookLoadView = null
            mLoadingBackgroundDrawable = null
            super.setBackground(mCustomBackground)
        }
    }

    /**
     * The result is applied only if page.background is still the same object as the captured bg,
     * so a late load for a previous page does not replace the current background. A null
     * observable or a missing image falls back to the colour-only background.
     */
    private fun loadBackgroundIfNeed() {
        val bg = page.background
        bg?.image?.let { image ->
            BitmapUtils.getBookBitmap(page.getBookId(), image, Covers.Size.Screen)?.subscribe(Action1 {
                if (bg == page.background) {
                    post {
                        changeBackgroundDrawable(it)
                    }
                }
            }, Action1<Throwable> {
                if (bg == page.background) {
                    post {
                        changeBackgroundDrawable(null)
                    }
                }
            })
                    ?: changeBackgroundDrawable(null)
            return
        }
        changeBackgroundDrawable(null)
    }

    /**
     * Loading is shown only for full-page pages whose bitmap is not yet available and whose cursor
     * is not laid out vertically.
     */
    private fun needShowLoading(): Boolean {
        return page.isFullPage && page.tryGetFullPageBitmap() == null &&
                !page.cursor.isLayoutVertically
    }

    /**
     * The callback object is recreated on every draw, so it always refers to the current cache
     * state and view.
     */
    private fun resetDrawInfo() {
        if (mDrawInfo == null) {
            mDrawInfo = DrawInfo()
        }
        mDrawInfo!!.run {
            drawCallBack = object: DrawInfo.DrawCallBack {
                override fun getBitmapFromCache(url: String?): Bitmap? {
                    // The lock is the view itself, not the callback object, so this read and
                    // loadBitmapFinish exclude each other.
                    synchronized(this@BasePageView) {
                        if (url == null || url.isEmpty() || this@BasePageView.mLoadedBitmap == null) {
                            return null
                        }
                        return mLoadedBitmap?.get(url)?.get()
                    }
                }

                override fun loadBitmapFinish(url: String?, bmp: Bitmap?, refresh: Boolean) {
                    synchronized(this@BasePageView) {
                        if (url == null) {
                            return
                        }
                        if (mLoadedBitmap == null) {
                            mLoadedBitmap = HashMap()
                        }
                        val ref = mLoadedBitmap!![url]
                        // A bitmap is stored only when no live one exists for the URL, so
                        // duplicate loads neither overwrite it nor trigger extra redraws.
                        if (ref?.get() == null) {
                            mLoadedBitmap!![url] = WeakReference(bmp)
                            if (refresh) {
                                refreshPage()
                            }
                        }
                    }
                }
                override fun refreshPage() {
                    post { reDraw() }
                }
            }
            contentLeftMargin = mContentLeftMargin
            contentRightMargin = mContentRightMargin
            contentTopMargin = mContentTopMargin
            contentBottomMargin = mContentBottomMargin
            pageView = this@BasePageView
            drawTimeout = Long.MAX_VALUE
            isTranslateLeftTopMargin = false
            // Bookmarks are passed for drawing only when the FeatureBookMarkPosSign flag is on.
            bookmarks = if (Features.get<Boolean>(FeatureBookMarkPosSign::class.java)) {
                page.currentPageBookMarks
            } else {
                null
            }
        }
    }

    /**
     * Content and page views are drawn in a canvas shifted by the left and top margins. The flag
     * tells DrawInfo users that this shift is in effect, and it is reset after the canvas is
     * restored.
     */
    protected open fun drawPage(canvas: Canvas, drawInfo: DrawInfo?) {
        val count = canvas.save()
        canvas.translate(mContentLeftMargin.toFloat(), mContentTopMargin.toFloat())
        drawInfo?.isTranslateLeftTopMargin = true
        drawContent(canvas, drawInfo)
        page.drawView(this, drawInfo)
        canvas.restoreToCount(count)
        drawInfo?.isTranslateLeftTopMargin = false
    }

    protected abstract fun initMargins()

    /**
     * Recomputes margins on any inset notification and always reports it as consumed.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        initMargins()
        return true
    }

    /**
     * Margins are recomputed on attach, and a loading view hidden on detach is shown again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initMargins()
        mBookLoadView?.show(true)
    }

    protected open fun onAfterDrawPage(canvas: Canvas, page: Page, drawInfo: DrawInfo?) {}

    /**
     * Underline types are set on paragraphs here, before drawPage, so the content pass draws the
     * current highlights.
     */
    protected open fun onBeforeDrawPage(canvas: Canvas, page: Page, drawInfo: DrawInfo?) {
        //绘制划线
        drawSelectLine()
        drawAutoReadLine()
        drawTTSLine()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mBookLoadView?.hide()
    }

    /**
     * Hiding the loading view here also covers the case where the full-page bitmap became
     * available without the completion callback having run yet.
     */
    override fun onDraw(canvas: Canvas) {
        if (!page.isInit) {
            return
        }
        WRLog.log(Log.INFO, TAG, "onDraw PagePadding: $mContentLeftMargin")
        if (!needShowLoading()) {
            hideHideLoadingView()
        }
        resetDrawInfo()
        val drawInfo = mDrawInfo
        onDrawBackground(canvas, page, drawInfo)
        onBeforeDrawPage(canvas, page, drawInfo)
        drawPage(canvas, drawInfo)
        onAfterDrawPage(canvas, page, drawInfo)
        clearDrawInfo()
        super.onDraw(canvas)
    }

    /**
     * The background uses the same translation as the content, so both share the margin origin.
     */
    protected fun onDrawBackground(canvas: Canvas, page: Page, drawInfo: DrawInfo?) {
        val count = canvas.save()
        canvas.translate(mContentLeftMargin.toFloat(), mContentTopMargin.toFloat())
        page.drawBackground(canvas)
        canvas.restoreToCount(count)
    }

    protected open fun onPageChange(oldPage: Page, newPage: Page) {
        initMargins()
    }

    /**
     * Also invalidates the parent, and assumes that parent is a ViewGroup.
     */
    fun reDraw() {
        invalidate()
        if (parent != null) {
            (parent as ViewGroup).invalidate()
        }
    }

    // 重写setBackground来拦截外部的调用
    // 这里做了2件事：
    // 1.记录下系统的背景，留着在加载完成后再设置
    // 2.直接设置loading背景Drawable
    override fun setBackground(background: Drawable?) {
        // Example: while loading drawable L is active, setBackground(L) reaches super, but
        // setBackground(B) only records B for later.
        val loadingBackgroundDrawable = mLoadingBackgroundDrawable
        if (loadingBackgroundDrawable != null && loadingBackgroundDrawable !== background) {
            mCustomBackground = background
        } else {
            super.setBackground(background)
        }
    }

    /**
     * Whenever a custom background is recorded, it wins over the drawable passed in.
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        super.setBackgroundDrawable(mCustomBackground ?: background)
    }
}
