/*
 * Builds a vertical page about one book: cover image, title, author, a reading-stats row, an intro
 * heading with a rank badge, a three-line intro, a last-update line and an add-to-shelf footer.
 * refreshData fills every part from readerActionHandler's cursor, so readerActionHandler and
 * imageFetcher must be set before calling it; with no handler it changes nothing. Every touch goes
 * through dispatchTouchEvent to onLogicTouchEvent, which lets the children see the event first and
 * then hands it to a TouchHandler built around a gesture detector. Taps on the author, stats row
 * or rank badge are reported as consumed. updateTheme recolours the text and dims the cover in the
 * black theme.
 */
package com.tencent.calvaza.comic.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.view.BookReadingInfoItemView
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.ComicUrls
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.reader.container.pageview.ReaderBookFootPresenter
import com.tencent.calvaza.reader.container.themeview.ThemeTextView
import com.tencent.calvaza.reader.container.touch.TouchHandler
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.CoverPageIntroPopup
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.ui.base.RatioImageView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

import rx.Observable
import rx.functions.Action1

class ComicFlyleafPageView(context: Context) : _LinearLayout(context), ThemeViewInf, TouchInterface {
    private val bookFootPresenter = ReaderBookFootPresenter()
    /**
     * Set to true once refreshData gets the ADD_SHELF foot type, and never cleared in this class,
     * so later refreshes keep the footer visible even after isNeedShowAddShelf() turns false. It
     * is also passed to getFootType.
     */
    private var forceShowAddedShelf: Boolean = false
    /**
     * Assigned by initGesture at the end of init, so cancel, interceptTouch and onLogicTouchEvent
     * can use it from then on.
     */
    private lateinit var mTouchHandler: TouchHandler
    /**
     * Built only on the first tap of the intro's "more" text.
     */
    private val mCoverPageIntroPopup: CoverPageIntroPopup by lazy {
        CoverPageIntroPopup(context)
    }
    private val mBookReadingInfoItemView: BookReadingInfoItemView
    /**
     * One buffer reused by every isInView call, so each call overwrites the previous screen
     * position.
     */
    private val mTempLocation = IntArray(2)

    private val authorTv: TextView
    private val addShelfView: ComicAddShelfView
    private val coverImageView: ImageView
    /**
     * Assigned inside the verticalLayout builder lambda, where a val property cannot be
     * initialised, hence lateinit.
     */
    private lateinit var rankInfoView: RatioImageView
    private val bookTitleTv: TextView
    private val introTv: WRQQFaceView
    private val lastUpdateTv: TextView
    var imageFetcher: ImageFetcher? = null
    var readerActionHandler: ComicReaderActionDelegate? = null

    /**
     * Exposed as a plain field for Java callers; the explicit setListener below gives them a
     * setter method as well.
     */
    @JvmField
    var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    init {
        this.orientation = LinearLayout.VERTICAL
        val margin = dip(20)
        // Full width, at most 400dp and at least 64dp tall, so the cover's height follows the
        // loaded image within those limits.
        coverImageView = ankoView({ FitStartImageView(it) }, theme = 0) {
            maxHeight = dip(400)
            minimumHeight = dip(64)
        }.lparams(width = matchParent) { bottomMargin = dip(20) }
        bookTitleTv = ankoView({ SiYuanSongTiBoldTextView(it) }, theme = 0) {
            gravity = Gravity.LEFT
            // The negative extra spacing of 3sp pulls the title's wrapped lines closer together.
            setLineSpacing(sp(-3).toFloat(), 1f)
            textSize = 24f
        }.lparams(width = wrapContent, height = wrapContent) {
            leftMargin = margin
            rightMargin = margin
        }
        authorTv = ankoView({ SiYuanSongTiBoldTextView(it) }, theme = 0) {
            textSize = 15f
            // Does nothing while no listener is set.
            setOnClickListener { listener?.gotoSearchAuthor() }
        }.lparams(width = wrapContent, height = wrapContent) {
            topMargin = dip(5)
            leftMargin = margin
            rightMargin = margin
        }

        val normalMargin = dip(35)
        // Built directly rather than through ankoView, so the second apply must add it to this
        // layout before lparams sets its margins.
        mBookReadingInfoItemView = BookReadingInfoItemView(context, object : BookReadingInfoItemView.CONFIG {
            override var marginNoStar: Int = 0
            override var normalMargin: Int = normalMargin
            override var firstLineNumberReaderColor: Int = 16
            override var firstLineDesReaderColor: Int = 16
            override var secondLineReaderColor: Int = 17
            override var normalStarReadrColor: Int = 11
            override var lightHightStarReadrColor: Int = 16
            override var smallStarReadrColor: Int = 7
            override var showNoRating: Boolean = false
        }).apply {
            setListener(object : BookReadingInfoItemView.Listener {
                override fun onClickRatingBar() {
                    this@ComicFlyleafPageView.listener?.showRecommendPopList()
                }

                // isFriend picks the friend-reading screen; otherwise the today-reading screen
                // opens.
                override fun onClickReadInfo(isFriend: Boolean) {
                    if (isFriend) {
                        this@ComicFlyleafPageView.listener?.gotoFriendReading()
                    } else {
                        this@ComicFlyleafPageView.listener?.gotoReadingToday()
                    }
                }

            })
        }.apply {
            this@ComicFlyleafPageView.addView(this)
        }.lparams(width = matchParent, height = wrapContent) {
            topMargin = dip(18)
            leftMargin = margin
            rightMargin = margin
        }

        verticalLayout {
            ankoView({ ThemeTextView(it) }, theme = 0) {
                textSize = 20f
                setThemeIndex(14)
                text = "简介"
            }.lparams(width = wrapContent, height = wrapContent) {
                gravity = Gravity.CENTER_VERTICAL
            }
            rankInfoView = ankoView({ RatioImageView(it) }, theme = 0) {
                // This ratio of 3 is only a starting value. Once the badge image loads,
                // renderBitmap in refreshData replaces it with the bitmap's own aspect ratio.
                this.ratio = 3f
                setOnClickListener {
                    this@ComicFlyleafPageView.readerActionHandler?.gotoRankList()
                }
            }.lparams(width = wrapContent, height = dip(20)) {
                leftMargin = dip(12)
                gravity = Gravity.CENTER_VERTICAL
            }
        }.lparams(width = matchParent, height = wrapContent) {
            topMargin = dip(22)
            leftMargin = margin
            rightMargin = margin
        }
        // Shows at most three lines and ends with an ellipsis. Tapping the "更多" action opens the
        // intro popup.
        introTv = WRQQFaceView(context).apply {
            setLineSpace(dimen(com.tencent.calvaza.ui.R.dimen.reader_cover_info_container_intro_line_extra))
            setTextSize(sp(13))
            setMaxLine(3)
            setMoreActionText("更多")
            setEllipsize(TextUtils.TruncateAt.END)
            setMoreActionColor(ThemeManager.getInstance().getColorInCurrentTheme(17))
            setListener(object : QMUIQQFaceView.QQFaceViewListener {
                override fun onCalculateLinesChange(totalLines: Int) {

                }

                // The popup is shown even without a readerActionHandler, but its data is only
                // refreshed with the cursor's book when a handler is set.
                override fun onMoreTextClick() {
                    OsslogCollect.logReport(OsslogDefine.CoverPage.Reader_Cover_Click_SummaryAll)
                    mCoverPageIntroPopup.show(this@ComicFlyleafPageView)
                    readerActionHandler?.apply {
                        mCoverPageIntroPopup.refreshData(cursor.book)
                    }
                }

            })
        }
        // introTv was created directly, so it needs explicit LayoutParams here instead of lparams.
        addView(introTv, LayoutParams(matchParent, wrapContent).apply {
            leftMargin = margin
            rightMargin = margin
            topMargin = dip(4)
        })
        lastUpdateTv = ankoView({ ThemeTextView(it) }, theme = 0) {
            textSize = 12f
            setThemeIndex(17)
        }.lparams(width = matchParent, height = wrapContent) {
            topMargin = dip(6)
            leftMargin = margin
            rightMargin = margin
        }

        // The click handler reads readerActionHandler at click time, so a handler set after
        // construction still receives the add-to-shelf call.
        addShelfView = ComicAddShelfView(context).apply {
            this.onAddShelfClick = {
                readerActionHandler?.addBookInMyShelf(false, true)
            }
        }.apply {
            this@ComicFlyleafPageView.addView(this)
        }.lparams(width = matchParent, height = wrapContent) {
            topMargin = dip(20)
        }
        initGesture()
    }

    /**
     * A new list on each call. Only taps inside these three views count as consumed clicks; taps
     * on the cover, intro or footer do not.
     */
    private fun getClickViews(): ArrayList<View> {
        return arrayListOf(authorTv, mBookReadingInfoItemView, rankInfoView)
    }

    private fun initGesture() {
        val detector = ReaderGestureDetector(context, ComicFlyleafPageView::class.java.simpleName)
        detector.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            // Consume the click when it lands on one of the clickable child views
            override fun onClick(event: MotionEvent): Boolean {
                // Only the finger-up event is checked. Its raw screen coordinates are compared
                // with each view's on-screen position, so scrolling or offsets of this page don't
                // matter.
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    val x = event.rawX.toInt()
                    val y = event.rawY.toInt()
                    getClickViews().forEach {
                        if (isInView(x, y, it)) {
                            return true
                        }
                    }
                }
                return false
            }
        })
        mTouchHandler = TouchHandler().apply {
            setCandidates(detector)
        }
    }

    /**
     * The bounds are inclusive on both edges. For example, a view at (100, 200) that is 50 wide
     * and 30 tall accepts x from 100 to 150 and y from 200 to 230, so a tap at (150, 230) counts
     * as inside.
     */
    private fun isInView(x: Int, y: Int, view: View): Boolean {
        view.getLocationOnScreen(mTempLocation)
        if (x >= mTempLocation[0] &&
                x <= mTempLocation[0] + view.width &&
                y >= mTempLocation[1] &&
                y <= mTempLocation[1] + view.height) {
            return true
        }
        return false
    }

    override fun cancel() {
        mTouchHandler.cancel()
    }

    /**
     * Always claims the event so that the rest of the gesture keeps arriving here, whatever
     * onLogicTouchEvent returns.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        onLogicTouchEvent(ev)
        return true
    }

    override fun interceptTheme(defaultTheme: Int): Int {
        // Uses the ThemeViewInf default rather than any superclass behaviour.
        return super<ThemeViewInf>.interceptTheme(defaultTheme)
    }

    override fun interceptTouch(ev: MotionEvent): Boolean {
        return mTouchHandler.interceptTouch(ev)
    }

    /**
     * The normal LinearLayout dispatch runs first so the children still get their clicks. The
     * result returned comes only from the TouchHandler; the children's result is ignored.
     */
    override fun onLogicTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return mTouchHandler.onLogicTouchEvent(ev)
    }

    @SuppressLint("SetTextI18n")
    fun refreshData() {
        readerActionHandler?.apply {
            val bookId = cursor.bookId
            val book = cursor.book
            bookTitleTv.text = book.title
            WRUIUtil.renderBookAuthor(book, authorTv, null, dip(4), com.tencent.calvaza.eink.R.drawable.icon_user_verify_blue_small)

            val intro: CharSequence? = book.intro
            introTv.text = intro
            // A null or empty intro hides the whole intro view rather than leaving a blank gap.
            introTv.visibility = if (intro.isNullOrEmpty()) View.GONE else View.VISIBLE
            imageFetcher?.getCover(ComicUrls.getHoriCover(bookId), Covers.Size.Original, coverImageView)
            lastUpdateTv.text = resources.getString(com.tencent.calvaza.eink.R.string.book_information_setial_update_on_short,
                    BookHelper.formatUpdateTime(book.updateTime))
            // The stats request is wrapped in fromCallable, so it runs only when bindObservable
            // subscribes. The row is made visible only when render reports success and is never
            // hidden here.
            bindObservable(Observable.fromCallable {
                WRKotlinService.of(ReadingStatService::class.java).getBookReadingRelated(bookId)
            }, Action1<BookRelated?> {
                if (mBookReadingInfoItemView.render(book, it)) {
                    mBookReadingInfoItemView.visibility = View.VISIBLE
                }
            })
            rankInfoView.apply {
                val rankList = cursor.bookExtra.ranklist
                val url = rankList?.rankListCover?.detailCoverUrl
                // With no rank-list cover URL the badge is hidden and no image is requested.
                if (url.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    imageFetcher?.getOriginal(url, object : ImageViewTarget(this) {

                        override fun renderBitmap(imageView: ImageView, bitmap: Bitmap?) {
                            super.renderBitmap(imageView, bitmap)
                            // The check on the bitmap's size prevents a zero-height division. For
                            // example, a 300×100 bitmap gives a ratio of 3.0, and a 240×120 bitmap
                            // gives 2.0.
                            if (imageView is RatioImageView && bitmap != null && bitmap.width > 0 && bitmap.height > 0) {
                                imageView.ratio = bitmap.width.toFloat() / bitmap.height
                            }
                        }

                    })
                }
            }

            // The footer shows when the book still needs adding or when it was forced by an
            // earlier refresh. getFootType receives the inverse of isNeedShowAddShelf() plus the
            // force flag.
            if (isNeedShowAddShelf() || forceShowAddedShelf) {
                addShelfView.visibility = View.VISIBLE
                val footType = bookFootPresenter.getFootType(!isNeedShowAddShelf(), cursor.bookExtra.bookfoot, forceShowAddedShelf)
                if (footType == ReaderBookFootPresenter.ShelfType.ADD_SHELF) {
                    forceShowAddedShelf = true
                }
                addShelfView.render(isNeedShowAddShelf(), bookFootPresenter.getFootTextWithStyle(resources, cursor.bookExtra.bookfoot, footType))
            } else {
                // The footer is both hidden and rendered with false, so its content matches the
                // "no add needed" state.
                addShelfView.visibility = View.GONE
                addShelfView.render(false)
            }
        }
    }

    override fun updateTheme(theme: Int) {
        // In the reader_black theme the cover is drawn at half opacity; every other theme draws it
        // fully opaque.
        coverImageView.alpha = if (theme == com.tencent.calvaza.eink.R.xml.reader_black) 0.5f else 1f
        bookTitleTv.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 3))
        authorTv.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 0))
        introTv.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 16))
        introTv.setMoreActionColor(ThemeManager.getInstance().getColorInTheme(theme, 17))
        // The stats row applies its own configured colours for the new theme.
        mBookReadingInfoItemView.updateTheme(theme)
    }

    override fun getThemeViewId(): Int {
        return com.tencent.calvaza.ui.R.id.reader_empty_theme
    }

    /**
     * Callbacks for taps on the author name, the rating bar and the reading-info row. Every call
     * site checks for null, so leaving the listener unset only disables these actions.
     */
    interface Listener {
        fun gotoSearchAuthor()

        fun gotoReadingToday()

        fun gotoFriendReading()

        fun showRecommendPopList()
    }
}
