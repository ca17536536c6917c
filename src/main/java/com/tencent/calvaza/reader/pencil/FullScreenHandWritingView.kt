package com.tencent.calvaza.reader.pencil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.feature.FeatureDoddleModeNeedMember
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.pageview.PageView
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.cursor.VirtualPage
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import kotlin.jvm.internal.Ref

/**
 * The full-screen handwriting layer of the reader: once edit mode is open it lies over the shown
 * page(s) and takes the pen's strokes; closing it (or turning the page, or leaving the reader)
 * saves what was drawn as a pencil note of the page, i.e. a review holding the drawing
 * (see [HandWriteFullPageContent.save] and [SaveChapterNotes]).
 *
 * The layer puts itself over the page container when edit mode opens. Writing is a member
 * feature; without a valid member card a book may be tried a few times ([TrailUseManager]).
 */
class FullScreenHandWritingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs), HandWriteFullPageContent.FullPageListener {

    companion object {
        private const val TAG = "FullScreenHandWriting"

        /** Extra logging of the shapes' layout. */
        @JvmField
        var DEBUG = false

        /** Pen width in px, for the strokes drawn here and on the device's fast-ink surface. */
        @JvmStatic
        var baseStrokeWidth: Float = 3f

        /** The reader's font size level: the notes' text boxes are sized for it. */
        @JvmStatic
        val fontSizeLevel: Int
            get() = ReaderSQLiteStorage.sharedInstance()?.setting?.fontSize ?: 0

        private const val CONTEXT_ABS_LENGTH = 50

        /**
         * The text a note is attached to, for its context abstract: the chapter's text from
         * [start] to [end] (data positions), or the [CONTEXT_ABS_LENGTH] characters from [start]
         * when the range is empty. Empty without a page.
         */
        @JvmStatic
        fun getContextAbs(page: Page?, start: Int, end: Int): String {
            val cursor = page?.cursor ?: return ""
            val chapterUid = page.chapterUid
            return try {
                val uiStart = cursor.dataPos2UiPosInChar(chapterUid, start)
                val uiEnd = if (end > start) cursor.dataPos2UiPosInChar(chapterUid, end) else uiStart + CONTEXT_ABS_LENGTH
                cursor.getContentInChar(chapterUid, uiStart, uiEnd, false).trim()
            } catch (e: Exception) {
                WRLog.log(Log.ERROR, TAG, "getContextAbs failed", e)
                ""
            }
        }
    }

    var cursor: WRReaderCursor? = null
    var mActionHandler: PageViewActionDelegate? = null

    private var left: PageView? = null
    private var right: PageView? = null
    override val leftPageView: PageView? get() = left
    override val rightPageView: PageView? get() = right

    private val content = HandWriteFullPageContent().also { it.listener = this }
    private val turnPageStatus = TurnPageStatus()

    /** The strokes as drawn on screen (the content keeps them as shapes for the note). */
    private val paths = mutableListOf<Path>()
    private var currentPath: Path? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeWidth = baseStrokeWidth
    }

    private var editing = false

    init {
        visibility = GONE
    }

    fun isEditing(): Boolean = editing

    /**
     * Writing needs a reader and a member card; without one, each book may be tried a limited
     * number of times.
     */
    val canEdit: Boolean
        get() {
            val handler = mActionHandler ?: return false
            if (cursor == null) return false
            val needMember = try {
                Features.get<Boolean>(FeatureDoddleModeNeedMember::class.java)
            } catch (e: Throwable) {
                true
            }
            return !needMember || AccountManager.isVIP()
                    || TrailUseManager.checkCanTrail(TrailUseManager.KEY_DODDLE_MODE, handler.bookId)
        }

    fun showToast() {
        Toasts.s("开通会员卡后可使用手写笔记")
    }

    /** The page(s) the next drawing belongs to; a double-page layout passes both. */
    fun renderPageView(first: PageView?, second: PageView?) {
        left = first
        right = if (second === first) null else second
    }

    fun openEditMode() {
        if (editing) return
        attachOverPages()
        editing = true
        paint.strokeWidth = baseStrokeWidth
        visibility = VISIBLE
        bringToFront()
    }

    /** Saves the drawing and leaves edit mode; false when edit mode was not open. */
    fun closeEditMode(): Boolean {
        if (!editing) return false
        save()
        editing = false
        visibility = GONE
        return true
    }

    /** Lies over the page container, in the same parent, when not attached yet. */
    private fun attachOverPages() {
        if (parent != null) return
        val container = mActionHandler?.pageContainer ?: return
        val group = container.parent as? ViewGroup ?: return
        group.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!editing) return false
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                content.onTouchDown(x, y)
                currentPath = Path().apply { moveTo(x, y) }.also { paths.add(it) }
            }
            MotionEvent.ACTION_MOVE -> {
                content.onTouchMove(x, y)
                currentPath?.lineTo(x, y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                content.onTouchUp()
                currentPath = null
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (path in paths) {
            canvas.drawPath(path, paint)
        }
    }

    /**
     * Clears what the device's fast-ink layer shows; the strokes themselves stay here until they
     * are saved.
     */
    fun clearHvData() {
        currentPath = null
        invalidate()
    }

    /**
     * Saves the strokes drawn so far as the pencil note of the shown page(s) and clears the
     * layer. Nothing happens without strokes or without a page.
     */
    fun save() {
        val handler = mActionHandler
        val cursor = cursor
        val left = leftPageView
        if (content.shapeList.isEmpty() || handler == null || cursor == null || left == null || width <= 0 || height <= 0) {
            clearStrokes()
            return
        }
        val right = rightPageView
        val leftInterval = cursor.pageInterval(left.page.page)
        val rangeStart = cursor.uiPos2dataPosInChar(left.chapterUid, leftInterval[0])
        val lastPageView = right ?: left
        val rangeEnd = cursor.uiPos2dataPosInChar(lastPageView.chapterUid, cursor.pageInterval(lastPageView.page.page)[1])

        // The page as shown, and the strokes on a clear layer of the same size.
        val pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        handler.pageContainer.draw(Canvas(pageBitmap))
        val pathBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(pathBitmap).let { canvas -> paths.forEach { canvas.drawPath(it, paint) } }

        val diffChapterUid = right != null && right.chapterUid != left.chapterUid
        val saveAction = SaveChapterNotes(diffChapterUid, left, Ref.ObjectRef<Review?>(), mutableListOf(),
                Ref.ObjectRef<Review?>(), this, Ref.IntRef().apply { element = rangeStart }, rangeStart,
                right, cursor, handler, Ref.IntRef().apply { element = rangeEnd })
        // The notes are saved off the main thread; their reviews are written on the main thread.
        content.save(context, pageBitmap, pathBitmap, rangeStart, rangeEnd) { note, chapterUids ->
            post { saveAction(note, chapterUids) }
        }
        clearStrokes()
    }

    private fun clearStrokes() {
        content.clear()
        paths.clear()
        currentPath = null
        invalidate()
    }

    /**
     * Writes [note] for [pageView]: into [review] when the page already has a pencil-note review
     * being edited, else as a new review starting at [rangeStart]. [otherReviews] are the page's
     * other reviews, which stay as they are.
     */
    fun doSaveOrEdit(review: Review?, otherReviews: MutableList<Review>, note: PencilNote, pageView: PageView, rangeStart: Int) {
        val cursor = cursor ?: return
        val handler = mActionHandler ?: return
        WRLog.log(Log.INFO, TAG, "doSaveOrEdit chapter:${pageView.chapterUid} start:$rangeStart edit:${review != null} others:${otherReviews.size}")
        if (review != null) {
            cursor.myReviewAction?.editReview(review.reviewId, true, SetPencilNoteCallback(note),
                    EmptyRenderCallback, RefreshBookDataCallback(cursor)) { error ->
                WRLog.log(Log.ERROR, TAG, "edit pencil note failed", error)
            }
            return
        }
        val extra = ReviewWithExtra()
        FillReviewExtra(rangeStart, handler, pageView, note).invoke(extra)
        val builder = AddReviewBuilder(extra)
                .setBookId(handler.bookId)
                .setBook(handler.book)
                .setChapterUid(pageView.chapterUid)
                .setRange(extra.range)
                .setAbs(extra.abs)
                .setContextAbstract(note.contextAbstract)
                .setPencilNote(extra.pencilNote)
        val requestId = handler.getAddReviewRequestId()
        Observable.fromCallable { WRKotlinService.of(SingleReviewService::class.java).addReview(builder, requestId) }
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ReloadNoteActionCallback(cursor).invoke() }, { error ->
                    WRLog.log(Log.ERROR, TAG, "add pencil note failed", error)
                })
    }

    /**
     * Called when the shown pages change: a drawing in progress is saved for the pages it was
     * drawn on, and the layer starts empty for the new ones. The same pages again change nothing.
     */
    fun turnPage(chapterUid: Int?, page: Int?, status: VirtualPage?,
                 rightChapterUid: Int?, rightPage: Int?, rightStatus: VirtualPage?) {
        if (turnPageStatus.same(chapterUid, page, status, rightChapterUid, rightPage, rightStatus)) {
            return
        }
        if (editing) {
            save()
            val container = mActionHandler?.pageContainer
            renderPageView(container?.firstPageView, container?.lastPageView)
        }
        turnPageStatus.set(chapterUid, page, status, rightChapterUid, rightPage, rightStatus)
    }

    fun clearTurnPageData() {
        turnPageStatus.clear()
    }

    fun onPause() {
        if (editing) {
            save()
        }
    }

    fun onResume() {
        invalidate()
    }

    fun onDestroy() {
        if (editing) {
            save()
            editing = false
        }
        clearStrokes()
        (parent as? ViewGroup)?.removeView(this)
    }
}
