/*
 * Builds and runs a reader cover page: a header section with the book cover, title and author, and
 * a lower section with reading statistics, an intro header with the update time, and an ellipsized
 * intro text. The two sections are stacked vertically in portrait and placed side by side when
 * land is true. Data arrives through the action handler: setting it calls refreshData, which may
 * show a loading state, subscribes to reading stats once, binds cover, title and author once, and
 * sets the intro on every call. Touches go from dispatchTouchEvent to onLogicTouchEvent, which
 * lets children handle the event and also feeds a TouchHandler whose only candidate is a gesture
 * detector that decides which taps count as handled. Before children are drawn, a faint
 * translucent mask is painted over the header region.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.a

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.util.f_2
import com.qmuiteam.qmui.util.i
import com.qmuiteam.qmui.util.p
import com.qmuiteam.qmui.widget.b_2
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.view.BookReadingInfoItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.CoverPageIntroPopup
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.feature.Slider
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.readingstat.ReadingListeningCounts
import com.tencent.calvaza.readingstat.ReadingStatService
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OssSourceAction
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import java.util.concurrent.atomic.AtomicBoolean

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.g_2

import rx.functions.Action1

/**
 * The land flag is fixed at construction and is read by every padding getter, the root orientation
 * and the mask bounds, so one instance serves only one orientation.
 */
open class BaseCoverPageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, val land: Boolean = false) : AbstractRateActionPageView(context, attributeSet), TouchInterface, PageViewInf, g_2, b_2 {
    private val readerChapterFootPresenter by lazy { ReaderBookFootPresenter() }
    /**
     * drawFootText sets this to true once it sees ADD_SHELF, and the flag is passed back into
     * every later getFootType call from drawing and from tap handling.
     */
    protected var forceShowAddedShelf = false
    /**
     * Shared by drawFootText for the filled text and the stroked underline, so the method sets its
     * style and color again before each use.
     */
    private val mBottomTextPaint by lazy {
        Paint().also {
            it.isAntiAlias = true
            it.textSize = h.c(getContext(), 13).toFloat()
        }
    }
    private var mBookRelated: BookRelated? = null
    protected lateinit var mTouchHandler: TouchHandler
    private val mCoverPageIntroPopup by lazy { CoverPageIntroPopup(context) }
    protected var mCurrentTheme = R.xml.default_white
    protected val mImageFetcher: ImageFetcher by lazy { ImageFetcher(context) }
    /**
     * refreshData calls getAndSet(true) on this, so the cover image, title and author are bound at
     * most once per view, even when refreshData runs again after a sync.
     */
    private val mIsBookInfoLoaded = AtomicBoolean(false)
    /**
     * Holds the bitmap last returned by getDrawingCache; recycle only drops this reference.
     */
    protected var mCache: Bitmap? = null
    protected lateinit var mBookCoverView: BookCoverView
    protected lateinit var mAuthorTextView: SiYuanSongTiBoldTextView
    /**
     * Both cover dimensions are vars because init may swap in the smaller dimensions before the
     * cover view receives its LayoutParams.
     */
    private var mCoverHeight = resources.getDimensionPixelOffset(R.dimen.reader_cover_size_height)
    private var mCoverWidth = resources.getDimensionPixelOffset(R.dimen.reader_cover_size_width)
    protected lateinit var mTitleTextView: SiYuanSongTiBoldTextView
    protected lateinit var mSectionBottom: LinearLayout
    /**
     * These scratch objects are reused on every tap. isInView overwrites mTempLocation, so onClick
     * has to fetch this view's location again after checking the click views.
     */
    private val mTempRect = Rect()
    private val mTempLocation = IntArray(2)
    /**
     * Held in this view's coordinates; drawFootText fills it or zeroes it, and onClick shifts it
     * by this view's screen location before hit-testing.
     */
    private val mShelfTextRect = RectF()
    protected lateinit var mSectionTop: ViewGroup
    /**
     * Always holds exactly one element, so photoInfo[0] is always in range; its image stays empty
     * until refreshData stores the cover URL.
     */
    private var photoInfo: MutableList<Slider.PhotoInfo> = ArrayList<Slider.PhotoInfo>(1).also {
        for (index in 0 until 1) {
            it.add(Slider.PhotoInfo("", ""))
        }
    }
    private val mTopMaskRect by lazy { Rect() }
    /**
     * An ARGB color with alpha 0x0C, which is black at about 5% opacity, used to dim the header
     * area.
     */
    private val mTopMaskPaint by lazy { Paint().also { it.color = 0x0C000000 } }
    private val mVerifyIcon = f_2.a(context, R.drawable.icon_general_verified)?.mutate()
    /**
     * The fixed width of the header column in landscape; the bottom section takes the remaining
     * width through its weight.
     */
    private val sectionHeaderWidthIfLand = h.b(getContext(), 343)
    protected lateinit var mBookReadingInfoItemView: BookReadingInfoItemView
    protected lateinit var mIntroTitle: TextView
    protected lateinit var mUpdateTimeView: TextView
    protected lateinit var mIntroTv: WRQQFaceView

    /**
     * The gap between the bottom edge of the foot text rect and this view's bottom edge; it is
     * open, so subclasses can move the text.
     */
    open val mShelfTextBottom: Int = if (this.land) h.b(getContext(), 40) else h.b(getContext(), 46)

    /**
     * The padding getters are computed on every read and pick their landscape or portrait value
     * from land.
     */
    val sectionPaddingHor: Int
        get() = if (this.land) h.b(getContext(), 32) else h.b(getContext(), 40)

    open val sectionPaddingTop: Int
        get() = if (this.land) 0 else h.b(getContext(), 52)

    val sectionBottomPaddingHor: Int
        get() = if (this.land) h.b(getContext(), 36) else h.b(getContext(), 40)

    open val sectionBottomPaddingBottom: Int
        get() = h.b(getContext(), 40)

    /**
     * The setter ignores any assigned value, so the hint always reads back as this string
     * resource.
     */
    override var hintRes: Int
        get() = R.string.review_rate_book_hint
        set(value) {}

    /**
     * Builds the whole view tree in code. The cover size must be settled before the cover's
     * LayoutParams are created, and initGesture runs last so the lateinit mTouchHandler is
     * assigned before cancel or any touch method can use it.
     */
    init {
        var headerPaddingTop = sectionPaddingTop
        var introMarginTop = h.b(getContext(), 14)
        // Smaller cover and tighter spacing on short portrait screens
        if (com.qmuiteam.qmui.util.e_2.c(context)[1] < h.b(getContext(), 700) && !this.land) {
            mCoverWidth = resources.getDimensionPixelOffset(com.tencent.calvaza.ui.R.dimen.reader_cover_size_sm_width)
            mCoverHeight = resources.getDimensionPixelOffset(com.tencent.calvaza.ui.R.dimen.reader_cover_size_sm_height)
            // Reduces the header's top padding as part of the tighter layout for short portrait
            // screens.
            headerPaddingTop -= h.b(getContext(), 2)
            introMarginTop = h.b(getContext(), 12)
        }

        val rootLayout = _WRLinearLayout(getContext())
        rootLayout.orientation = if (!this.land) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        rootLayout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rootLayout.setClipChildren(true)

        val sectionTop = _WRLinearLayout(rootLayout.context)
        sectionTop.orientation = LinearLayout.VERTICAL
        sectionTop.gravity = Gravity.CENTER_HORIZONTAL
        // In landscape the header has no vertical padding because it is centered vertically within
        // the horizontal row.
        sectionTop.setPadding(sectionPaddingHor, if (this.land) 0 else headerPaddingTop, sectionPaddingHor, if (this.land) 0 else h.b(sectionTop.context, 31))
        sectionTop.setClipChildren(false)
        sectionTop.setClipToPadding(false)

        val coverView = BookCoverView(sectionTop.context)
        // Opens the image viewer only after refreshData has replaced element 0 with a non-empty
        // cover URL; before that, a tap on the cover does nothing.
        coverView.setOnClickListener {
            val image: CharSequence = photoInfo[0].image
            if (image.length > 0) {
                actionHandler?.showImage(photoInfo)
            }
        }
        // Color 0 is fully transparent, which clears the background of the cover's inner
        // background view.
        coverView.findViewById<View>(R.id.book_cover_background).setBackgroundColor(0)
        sectionTop.addView(coverView)
        coverView.layoutParams = LinearLayout.LayoutParams(mCoverWidth, mCoverHeight)
        mBookCoverView = coverView

        val titleView = SiYuanSongTiBoldTextView(sectionTop.context)
        titleView.setTextColor(a.a(context, com.tencent.calvaza.aidl.R.color.black))
        titleView.setMaxLines(2)
        titleView.setEllipsize(TextUtils.TruncateAt.END)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.a(titleView.context, R.dimen.book_title).toFloat())
        titleView.gravity = Gravity.CENTER_HORIZONTAL
        // A negative extra line spacing with a multiplier of 1.0 pulls the two possible title
        // lines closer together.
        titleView.setLineSpacing(h.b(titleView.context, -3).toFloat(), 1.0f)
        sectionTop.addView(titleView)
        val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleParams.gravity = Gravity.CENTER_HORIZONTAL
        titleParams.topMargin = h.b(sectionTop.context, 14)
        titleView.layoutParams = titleParams
        mTitleTextView = titleView

        val authorView = SiYuanSongTiBoldTextView(sectionTop.context)
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.a(authorView.context, R.dimen.book_author).toFloat())
        authorView.setTextColor(a.a(context, com.tencent.calvaza.aidl.R.color.black))
        authorView.gravity = Gravity.CENTER_HORIZONTAL
        sectionTop.addView(authorView)
        val authorParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        authorParams.topMargin = h.b(sectionTop.context, 6)
        authorParams.gravity = Gravity.CENTER_HORIZONTAL
        authorView.layoutParams = authorParams
        mAuthorTextView = authorView

        // Move the author down a little when the title wraps to two lines
        mTitleTextView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            (mAuthorTextView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if (mTitleTextView.lineCount >= 2) h.b(sectionTop.context, 9) else h.b(sectionTop.context, 6)
        }
        // In landscape the header has a fixed width and is centered vertically; in portrait it
        // spans the full width and wraps its height.
        val sectionTopParams: LinearLayout.LayoutParams
        if (this.land) {
            sectionTopParams = LinearLayout.LayoutParams(sectionHeaderWidthIfLand, ViewGroup.LayoutParams.WRAP_CONTENT)
            sectionTopParams.gravity = Gravity.CENTER_VERTICAL
        } else {
            sectionTopParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        sectionTop.layoutParams = sectionTopParams
        rootLayout.addView(sectionTop)
        mSectionTop = sectionTop

        val sectionBottom = _WRLinearLayout(rootLayout.context)
        sectionBottom.setPadding(sectionBottomPaddingHor, if (this.land) h.b(sectionBottom.context, 45) else h.b(sectionBottom.context, 28), sectionBottomPaddingHor, sectionBottomPaddingBottom)
        sectionBottom.orientation = LinearLayout.VERTICAL
        sectionBottom.setBackgroundColor(ThemeManager.getInstance().getColorInTheme(mCurrentTheme, 9))

        val readingInfoConfig = object : BookReadingInfoItemView.CONFIG {
            override var marginNoStar: Int = 0
            override var showNoRating: Boolean = false
            override var normalMargin: Int = h.b(sectionBottom.context, 10)
            override var firstLineNumberReaderColor: Int = 14
            override var firstLineDesReaderColor: Int = 4
            override var secondLineReaderColor: Int = 17
            override var normalStarReadrColor: Int = 11
            override var lightHightStarReadrColor: Int = 16
            override var smallStarReadrColor: Int = 7
        }
        val readingInfoView = BookReadingInfoItemView(sectionBottom.context, readingInfoConfig)
        readingInfoView.updateTheme(mCurrentTheme)
        // A tap on the rating bar leads to goToRating, and a tap on the read info leads to
        // goToReadingInfo; the friendReading argument is not used.
        readingInfoView.setListener(object : BookReadingInfoItemView.Listener {
            override fun onClickRatingBar() {
                goToRating()
            }

            override fun onClickReadInfo(friendReading: Boolean) {
                goToReadingInfo()
            }
        })
        sectionBottom.addView(readingInfoView)
        val readingInfoParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The bottom margin separates the reading-info block from the intro header row below it.
        readingInfoParams.bottomMargin = h.b(sectionBottom.context, 17)
        readingInfoView.layoutParams = readingInfoParams
        mBookReadingInfoItemView = readingInfoView

        val introHeader = _LinearLayout(sectionBottom.context)
        introHeader.orientation = LinearLayout.HORIZONTAL

        val introTitleView = WRTextView(introHeader.context)
        introTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h.a(introTitleView.context, R.dimen.intro_title).toFloat())
        introTitleView.setTextColor(a.a(context, com.tencent.calvaza.aidl.R.color.black))
        introTitleView.setText("\u7b80\u4ecb")
        introHeader.addView(introTitleView)
        val introTitleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        introTitleParams.gravity = Gravity.CENTER_VERTICAL
        introTitleView.layoutParams = introTitleParams
        mIntroTitle = introTitleView

        val updateTimeView = WRTextView(introHeader.context)
        // The single-argument setTextSize uses scaled-pixel units, unlike the pixel-unit calls
        // used for the other text views.
        updateTimeView.setTextSize(13.0f)
        updateTimeView.setTextColor(a.a(context, com.tencent.calvaza.aidl.R.color.black))
        updateTimeView.gravity = Gravity.RIGHT
        introHeader.addView(updateTimeView)
        // A width of 0 with weight 1 makes the update-time view fill the row space left after the
        // title, and RIGHT gravity pins its text to the row's right edge.
        val updateTimeParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        updateTimeParams.gravity = Gravity.CENTER_VERTICAL
        updateTimeParams.weight = 1.0f
        updateTimeView.layoutParams = updateTimeParams
        mUpdateTimeView = updateTimeView
        sectionBottom.addView(introHeader)

        val introView = WRQQFaceView(sectionBottom.context)
        introView.setLineSpace(context.resources.getInteger(R.integer.intro_content_line_Space))
        introView.setTextSize(h.a(introView.context, R.dimen.intro_content))
        introView.setMoreActionText("\u66f4\u591a")
        introView.setNeedUnderlineForMoreText(true)
        introView.setMoreActionColor(a.b(context, R.color.eink_s_normal_text_color))
        introView.setMoreActionBgColor(a.b(context, R.color.eink_s_empty_bg_color))
        introView.setEllipsize(TextUtils.TruncateAt.END)
        introView.setTextColor(a.a(context, com.tencent.calvaza.aidl.R.color.black))
        introView.setListener(object : QMUIQQFaceView.QQFaceViewListener {
            // The popup is shown first, then given the current handler, and then refreshed, so
            // refreshData runs with the handler already assigned.
            override fun onMoreTextClick() {
                mCoverPageIntroPopup.show(this@BaseCoverPageView)
                mCoverPageIntroPopup.actionHandler = actionHandler
                mCoverPageIntroPopup.refreshData()
            }

            override fun onCalculateLinesChange(lines: Int) {}
        })
        sectionBottom.addView(introView)
        // A height of 0 with weight 1 gives the intro all vertical space left in the bottom
        // section; text beyond that space is ellipsized and offers the more action.
        val introParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        introParams.weight = 1.0f
        introParams.topMargin = introMarginTop
        introView.layoutParams = introParams
        mIntroTv = introView

        val sectionBottomParams: LinearLayout.LayoutParams
        // The bottom section takes the leftover space along the root's orientation: the width in
        // landscape, the height in portrait.
        if (this.land) {
            sectionBottomParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT)
            sectionBottomParams.weight = 1.0f
        } else {
            sectionBottomParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            sectionBottomParams.weight = 1.0f
        }
        sectionBottom.layoutParams = sectionBottomParams
        rootLayout.addView(sectionBottom)
        mSectionBottom = sectionBottom

        addView(rootLayout)
        initGesture()
    }

    override fun cancel() {
        this.mTouchHandler.cancel()
    }

    /**
     * The mask is drawn before the children so that they paint over it. In portrait with a width
     * of 1080, a header height of 600 and a top padding of 40, the masked rect is (0, 0, 1080,
     * 640).
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (this.land) {
            drawTopMask(canvas, this.mSectionTop.getWidth() + this.getPaddingLeft(), this.getHeight());
        } else {
            drawTopMask(canvas, this.getWidth(), this.mSectionTop.getHeight() + this.getPaddingTop());
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Always returns true, so this view keeps every event stream; the actual dispatch to children
     * happens inside onLogicTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev);
        return true;
    }

    /**
     * Places the foot text centered over the bottom section with its rect bottom mShelfTextBottom
     * above this view's bottom edge, and stores the rect for tap handling. When there is no text
     * width, the rect is zeroed.
     */
    private fun drawFootText(canvas: Canvas) {
        val action = this.actionHandler;
        if (action != null) {
            val bookfoot = action.bookExtra.bookfoot;
            // The same three inputs are used again in onClick and onClickShelfText, so drawing and
            // tapping agree on the foot type.
            val footType = this.readerChapterFootPresenter.getFootType(action.isBookInMyShelf(), bookfoot, this.forceShowAddedShelf);
            if (footType == ReaderBookFootPresenter.ShelfType.ADD_SHELF) {
                this.forceShowAddedShelf = true;
            }

            val bookFootDesc = ""
            val textWidth = if (bookFootDesc.length > 0) mBottomTextPaint.measureText(bookFootDesc) else 0f;
            // fontMetrics.top is negative, so this difference is the full line height from the top
            // of the highest glyph to the bottom of the lowest.
            val descHeight = this.mBottomTextPaint.getFontMetrics().bottom - this.mBottomTextPaint.getFontMetrics().top;
            if (textWidth > 0) {
                val left = mSectionBottom.getLeft() + ((mSectionBottom.getWidth() - textWidth) / 2);
                val top = this.getHeight() - this.mShelfTextBottom - descHeight;
                mShelfTextRect.set(left, top, left + textWidth, this.getHeight().toFloat() - this.mShelfTextBottom);
                mBottomTextPaint.setStyle(Paint.Style.FILL);
                mBottomTextPaint.setColor(a.a(this.getContext(), com.tencent.calvaza.aidl.R.color.black));
                // The baseline is the rect top minus fontMetrics.top. For example, with top = -14
                // and a rect top of 900, the baseline is 914, so the glyph tops line up with the
                // rect top.
                canvas.drawText(bookFootDesc, mShelfTextRect.left, mShelfTextRect.top - this.mBottomTextPaint.getFontMetrics().top, mBottomTextPaint);
                if (footType.clickable) {
                    mBottomTextPaint.setStyle(Paint.Style.STROKE);
                    // When the foot type is clickable, an underline is drawn with the stroke style
                    // just above the rect's bottom edge.
                    val lineY = mShelfTextRect.bottom - h.b(this.getContext(), 2);
                    canvas.drawLine(mShelfTextRect.left, lineY, mShelfTextRect.right, lineY, mBottomTextPaint);
                }

                return;
            }

            mShelfTextRect.set(0f, 0f, 0f, 0f);
        }
    }

    /**
     * onClick treats a tap inside any of these views as handled; the views themselves already
     * received the event through super.dispatchTouchEvent. This method is open, so subclasses can
     * add views.
     */
    open fun getClickViews(): ArrayList<View> {
        return arrayListOf<View>(mAuthorTextView, mBookCoverView, mBookReadingInfoItemView);
    }

    /**
     * If the framework has no cached bitmap yet, this builds one and reads it again, and it stores
     * the result in mCache.
     */
    override fun getDrawingCache(): Bitmap? {
        mCache = super.getDrawingCache();
        if (mCache == null) {
            this.buildDrawingCache();
            mCache = super.getDrawingCache();
        }

        return mCache;
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(ev);
    }

    /**
     * Always returns true. It runs on attach and on configuration change, so the padding is
     * applied again whenever those happen.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        setPadding(i.c(this), i.f(this), i.e(this), i.b(this));
        return true;
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow();
        notifyInsetMaybeChanged();
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig);
        if (!i.a()) {
            notifyInsetMaybeChanged();
        }

    }

    /**
     * Children see the event first through the framework dispatch, and then the TouchHandler sees
     * it; the return value is always false.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev);
        mTouchHandler.onLogicTouchEvent(ev);
        return false;
    }

    override fun recycle() {
        mCache = null;
    }

    /**
     * Shows or hides the loading state, subscribes to reading stats and top reviews only while
     * loadNetWork is false, binds cover, title and author once, and sets the intro on every call.
     */
    fun refreshData() {
        if (Log.isLoggable(this.loggerTag, 4)) {
            "HorCoverPageView refreshData".toString();
        }

        if (this.shouldShowLoading()) {
            // The retry path sets loadNetWork back to false so that the refreshData call after a
            // successful sync subscribes again; a failed sync shows the error view instead.
            this.showPageLoading {
                loadNetWork = false
                val action = actionHandler
                if (action != null) {
                    action.syncBookInfo({ refreshData() }, { showPageErrorView() })
                }
            }
        } else {
            this.hidePageLoading();
        }

        val action = this.actionHandler;
        if (action != null) {
            val bookId = action.bookId;
            if (!this.loadNetWork) {
                // The map ignores the sync result and, once the sync emits, reads the related data
                // for the same book.
                val readingRelatedObs = WRKotlinService.of(ReadingStatService::class.java).syncBookReadingStat(bookId, 4).map {
                    WRKotlinService.of(ReadingStatService::class.java).getBookReadingRelated(bookId)
                };
                action.bindObservable(readingRelatedObs, Action1<BookRelated?> { related ->
                    if (Log.isLoggable(loggerTag, 4)) {
                        ("HorCoverPageView: readingCount: " + ReadingListeningCounts.totalReadingCount(bookId).a() + ", avatarSize: " + related?.unRepeatUserCount).toString();
                    }

                    // Stored so that goToReadingInfo can choose between friend reading and today's
                    // reading.
                    this.mBookRelated = related;
                    this.mBookReadingInfoItemView.render(action.book, related);
                });
                this.refreshTopReviews(true);
                // Set right after subscribing so that repeated refreshData calls do not subscribe
                // again.
                this.loadNetWork = true;
            }

            val cover = action.book.cover;
            if (cover != null && !this.mIsBookInfoLoaded.getAndSet(true)) {
                this.photoInfo.set(0, Slider.PhotoInfo(Covers.prepareCoverUrl(cover, "t9_"), ""));
                WRImgLoader.getInstance().getCover(getContext(), cover, Covers.Size.ReaderCover).into(ImageViewTarget(this.mBookCoverView.coverView));
                this.mTitleTextView.setText(action.book.title);
                WRUIUtil.renderBookAuthor(action.book, this.mAuthorTextView, null, h.b(this.getContext(), 4), R.drawable.icon_general_verified);
            }

            val intro = action.book.intro;
            if (intro != null) {
                this.mIntroTv.setText(intro.trim());
                // 8 is View.GONE and 0 is View.VISIBLE, so the intro title follows the intro
                // view's visibility.
                this.mIntroTitle.setVisibility(if (this.mIntroTv.getVisibility() == 8) 8 else 0);
            }
        }
    }

    /**
     * The update-time view is shown only when getUpdateText returns non-empty text; otherwise it
     * is set to GONE.
     */
    private fun renderUpdateTime() {
        val updateText = this.getUpdateText();
        if (updateText.length > 0) {
            this.mUpdateTimeView.setText(updateText);
            this.mUpdateTimeView.setVisibility(0);
            return;
        }

        this.mUpdateTimeView.setVisibility(8);
    }

    /**
     * Each page assignment binds notes and re-renders the update time; refreshData does not touch
     * that view.
     */
    override var page: Page
        get() = super.page
        set(page) {
        super.page = page;
        bindNoteOnly();
        renderUpdateTime();
    }

    override fun setReaderActionHandler(handler: PageViewActionDelegate) {
        // The call to super must come first, because refreshData reads actionHandler and does
        // nothing useful while it is null.
        super.setReaderActionHandler(handler);
        refreshData();
    }

    override fun notifyReviewInfoChanged(mixinReviews: List<Review>) {
    }

    // Dims the area behind the header section
    private fun drawTopMask(canvas: Canvas, width: Int, height: Int) {
        // Width or height is 0 before the first layout, so nothing is drawn until the sections
        // have a size.
        if (width == 0 || height == 0) {
            return;
        }

        mTopMaskRect.set(0, 0, width, height);
        canvas.drawRect(mTopMaskRect, mTopMaskPaint);
    }

    /**
     * Returns empty text when there is no handler, when the book is finished, or when the
     * formatted time is empty; otherwise it returns a prefix followed by the formatted time.
     */
    private fun getUpdateText(): String {
        var updateText: String = "";
        val action = this.actionHandler;
        if (action != null) {
            val book = action.book;
            if (!book.finished) {
                val updateTime = BookHelper.formatUpdateTime(book.updateTime);
                if (updateTime.length > 0) {
                    updateText = "\u66f4\u65b0\u4e8e " + updateTime;
                }

            }
        }

        return updateText;
    }

    /**
     * Two click events are logged on every tap. goAddRecommend runs only when showRatingPopup
     * returns false.
     */
    private fun goToRating() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.Reader_Click_Score_Cover);
        OsslogCollect.logReport(OsslogDefine.CoverPage.Reader_Cover_Click_CommentBook);
        if (this.showRatingPopup()) return
        this.goAddRecommend()
    }

    /**
     * onClick acts only on action 1 (ACTION_UP), which it reads from the masked action. It reports
     * the tap as handled, in this order, when the tap hits a click view, the intro's more-hit
     * rect, or an enlarged rect around the clickable foot text.
     */
    private fun initGesture() {
        val readerGestureDetector: ReaderGestureDetector = ReaderGestureDetector(this.getContext(), "HorCoverPageView")
        readerGestureDetector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            override fun onClick(ev: MotionEvent): Boolean {
                if (ev.getActionMasked() == 1) {
                    val x = ev.getRawX().toInt()
                    val y = ev.getRawY().toInt()
                    val clickViewIterator = this@BaseCoverPageView.getClickViews().iterator()
                    while (clickViewIterator.hasNext()) {
                        if (this@BaseCoverPageView.isInView(x, y, clickViewIterator.next())) {
                            return true
                        }
                    }

                    // This view's location has to be read again here because isInView overwrote
                    // mTempLocation with each click view's position.
                    this@BaseCoverPageView.getLocationOnScreen(mTempLocation)
                    p.a(this@BaseCoverPageView, this@BaseCoverPageView.mIntroTv, this@BaseCoverPageView.mTempRect)
                    val rect = this@BaseCoverPageView.mIntroTv.moreHitRect
                    // Shifting by this view's screen location and then adding moreHitRect's edges
                    // to the resulting top-left gives a rect in the same screen coordinates as
                    // rawX and rawY.
                    this@BaseCoverPageView.mTempRect.offset(this@BaseCoverPageView.mTempLocation[0], this@BaseCoverPageView.mTempLocation[1])
                    this@BaseCoverPageView.mTempRect.set((this@BaseCoverPageView.mTempRect.left + rect.left).toInt(), (this@BaseCoverPageView.mTempRect.top + rect.top).toInt(), (this@BaseCoverPageView.mTempRect.left + rect.right).toInt(), (this@BaseCoverPageView.mTempRect.top + rect.bottom).toInt())
                    if (this@BaseCoverPageView.mTempRect.contains(x, y)) {
                        return true
                    }

                    this@BaseCoverPageView.mTempRect.set(this@BaseCoverPageView.mTempLocation[0] + this@BaseCoverPageView.mShelfTextRect.left.toInt(), this@BaseCoverPageView.mTempLocation[1] + this@BaseCoverPageView.mShelfTextRect.top.toInt(), this@BaseCoverPageView.mTempLocation[0] + this@BaseCoverPageView.mShelfTextRect.right.toInt(), this@BaseCoverPageView.mTempLocation[1] + this@BaseCoverPageView.mShelfTextRect.bottom.toInt())
                    // The value is negated so that inset() grows the rect on every side, which
                    // enlarges the tap target around the foot text.
                    val inset = -com.qmuiteam.qmui.util.e_2.a(this@BaseCoverPageView.getContext(), 12)
                    this@BaseCoverPageView.mTempRect.inset(inset, inset)
                    if (this@BaseCoverPageView.mTempRect.contains(x, y)) {
                        val action = this@BaseCoverPageView.actionHandler
                        // The foot type is checked again at tap time, so a non-clickable foot lets
                        // the tap fall through to return false.
                        if (action != null && this@BaseCoverPageView.readerChapterFootPresenter.getFootType(action.isBookInMyShelf(), action.bookExtra.bookfoot, this@BaseCoverPageView.forceShowAddedShelf).clickable) {
                            this@BaseCoverPageView.onClickShelfText()
                            return true
                        }
                    }
                }

                return false
            }
        })
        // The gesture detector is the handler's only candidate, so interceptTouch and cancel reach
        // only the detector.
        val touchHandler: TouchHandler = TouchHandler()
        this.mTouchHandler = touchHandler
        touchHandler.setCandidates(arrayOf<TouchInterface>(readerGestureDetector))
    }

    /**
     * Compares screen coordinates with both edges included. A view at (100, 200) that is 50 by 30
     * accepts x from 100 to 150 and y from 200 to 230.
     */
    private fun isInView(x: Int, y: Int, view: View): Boolean {
        view.getLocationOnScreen(this.mTempLocation)
        if (x >= this.mTempLocation[0] && x <= this.mTempLocation[0] + view.getWidth() && y >= this.mTempLocation[1] && y <= this.mTempLocation[1] + view.getHeight()) {
            return true
        }

        return false
    }

    private fun onClickShelfText() {
        val action = this.actionHandler
        if (action == null) {
            return
        }

        val bookFoot = action.bookExtra.bookfoot
        val ftType = this.readerChapterFootPresenter.getFootType(action.isBookInMyShelf(), bookFoot, this.forceShowAddedShelf)
        // BOOK_FOOT logs and delegates to the handler, ADD_SHELF logs and adds the book to the
        // shelf, and every other type does nothing.
        when (ftType) {
            ReaderBookFootPresenter.ShelfType.BOOK_FOOT -> {
                OsslogCollect.logReport(OsslogDefine.ShelfStatis.Reader_ChapterFooter_Promotion_Click)
                // For foot type 1 the logged value is the type and scheme; for other types it is
                // the type, act type and act source, where a null part is written as text.
                if (bookFoot != null && bookFoot.type == 1) {
                    OsslogCollect.logNewOssClickStream(OssSourceFrom.ReaderFoot, "TextPromo", OssSourceAction.NewOssAction.NewOss_Open, "${bookFoot.type}_${bookFoot.scheme}")
                } else {
                    OsslogCollect.logNewOssClickStream(OssSourceFrom.ReaderFoot, "TextPromo", OssSourceAction.NewOssAction.NewOss_Open, "${bookFoot?.type}_${bookFoot?.resp?.actType}_${bookFoot?.resp?.actSource}")
                }
                action.onClickBookFoot(bookFoot)
            }
            ReaderBookFootPresenter.ShelfType.ADD_SHELF -> {
                OsslogCollect.logReport(OsslogDefine.ShelfStatis.Reader_ChapterFooter_AddBookshelf_Click)
                action.addBookInMyShelf(true, true, this)
            }
            else -> {
            }
        }
    }

    /**
     * Logs the click and does nothing more until the reading stats have loaded into mBookRelated.
     * After that, a non-empty readingUsers list leads to friend reading, and an empty one leads to
     * today's reading for this book.
     */
    private fun goToReadingInfo() {
        OsslogCollect.logReport(OsslogDefine.BookAndDetailClick.Reader_Click_ReadingInfo);
        val bookRelated = this.mBookRelated;
        if (bookRelated != null) {
            if (!bookRelated.readingUsers.isEmpty()) {
                val friendAction = this.actionHandler;
                if (friendAction != null) {
                    friendAction.gotoFriendReading();
                }

                return;
            }

            val todayAction = this.actionHandler;
            if (todayAction != null) {
                todayAction.gotoReadingToday(todayAction.bookId);
            }
        }
    }

    /**
     * Returns false only when a handler exists, the cover is non-empty, and the intro is non-blank
     * or the device is offline. For example, a cover with a blank intro while online returns true,
     * and the same case offline returns false; with no handler the result is true.
     */
    private fun shouldShowLoading(): Boolean {
        val action = this.actionHandler;
        if (action != null) {
            val cover = action.book.cover;
            if (cover != null && cover.length != 0) {
                val intro = action.book.intro;
                if ((intro != null && !intro.isBlank()) || !NetworkUtil.isNetworkConnected()) {
                    return false;
                }
            }
        }

        return true;
    }
}
