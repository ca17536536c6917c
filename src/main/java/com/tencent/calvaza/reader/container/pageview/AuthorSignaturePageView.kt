/*
 * Draws a reader page for an author signature: a local signature image and, when the book has
 * author reviews, the author's avatar, a slanted theme-colored panel, the name, a description, a
 * follow button and a review count. Setting `page` starts both loads: the signature bitmap from
 * local storage and the author data through an Rx chain that fills the text views and avatar on
 * the main thread. `onMeasure` turns the measured width or height into the panel's corner
 * coordinates, and `onLayout` and `dispatchDraw` then place the child views and drawings against
 * those values. Portrait or landscape placement is chosen on each pass from `forcePortrait` or the
 * current configuration.
 */
package com.tencent.calvaza.reader.container.pageview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.INotchInsetConsumer
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.follow.view.FriendFollowButtonUIDecorator
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.kolreviewservice.action.KOLReviewsAction
import com.tencent.calvaza.kolreviewservice.model.KOLReviewList
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.container.touch.TouchInterface
import com.tencent.calvaza.reader.container.view.AuthorSignatureCountView
import com.tencent.calvaza.reader.container.view.ReaderActionFrame
import com.tencent.calvaza.reader.container.view.ReaderAuthorSignatureReviewPopup
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent
import rx.android.schedulers.AndroidSchedulers

@SuppressLint("ViewConstructor")
@Suppress("LeakingThis")
open class AuthorSignaturePageView @JvmOverloads constructor(context: Context, val forcePortrait: Boolean = false) : NotchInsetConsumedVirtualPageView(context), TouchInterface, PageViewInf, KOLReviewsAction, INotchInsetConsumer {
    /**
     * Stays null until the first author arrives from the review data; while null, the avatar,
     * panel, text layout and follow button are all skipped.
     */
    protected var mAuthor: User? = null

    private val TAG = "AuthorSignaturePageView"
    /**
     * Reused and reset on each draw so no new Path is allocated per frame.
     */
    private val mBgPath = Path()
    /**
     * In portrait the panel's top-left corner sits at width times this rate and its top-right
     * corner at the full width, which gives the top edge its slant.
     */
    val mBgPathRateIfVer = 0.68f
    /**
     * Portrait panel corners, both set in onMeasure; for example, a width of 1000 gives 680 here
     * and 1000 in mBgPathLenIfVer.
     */
    var mBgPathShortIfVer = 0f
    var mBgPathLenIfVer = 0f
    val mBgPathRateIfHor = 0.68f
    /**
     * Landscape panel corners, set from the measured height; a height of 800 puts the top edge's
     * start at x=800 and the bottom edge's start at x=544.
     */
    var mBgPathShortIfHor = 0f
    var mBgPathLenIfHor = 0f

    /**
     * Fill color comes from the theme current at construction and is not updated later in this
     * class.
     */
    private var mBgPaint: Paint
    /**
     * Passed to drawBitmap for the signature; subclasses can change it because it is protected.
     */
    protected var mSignaturePaint = Paint()
    /**
     * Drawn above the child views, and only when it is non-null with non-zero size.
     */
    var mSignatureBitmap: Bitmap? = null
    internal var mAuthorAvatar: Bitmap? = null
    /**
     * Makes sure the signature image is requested only once per view, even when `page` is set
     * again.
     */
    private val mGetBitmap = AtomicBoolean(false)
    /**
     * False until the first review load; it decides between fetch() and refreshDB() in
     * setKOLReviewData.
     */
    private val mGetKOLReviewData = AtomicBoolean(false)
    /**
     * Makes the automatic popup opened from an author-review scheme happen at most once per view.
     */
    private val mAutoShowKOLFromScheme = AtomicBoolean(false)
    protected var mPaddingHorBig = 0
    protected var mPaddingHorSmall = 0
    protected var mCountViewOut = 0
    protected var mAuthorNameTopHor = 0
    protected var mAuthorNameTopVer = 0
    protected var mAuthorInfoMarginTop = 0
    protected var mSignatureBitmapMarginTop = 0

    /**
     * Created on first use so the popup exists only once reviews are shown or stored.
     */
    private val mAuthorMarkPopup by lazy {
        ReaderAuthorSignatureReviewPopup(context).apply {
            setOnGotoProfile { user ->
                actionHandler?.gotoProfile(user)
            }
            // When focus is true the review detail gets the "fake_scroll_to_comment" extra;
            // otherwise it gets null.
            setOnGotoReviewDetail { review, focus ->
                actionHandler?.gotoReviewDetail(review, if (focus) {
                    "fake_scroll_to_comment"
                } else {
                    null
                })
            }
            // Hides the status bar again after dismissal if the reader is in full-screen state.
            onDismiss {
                if (ReaderActionFrame.isFullScreenState) {
                    actionHandler?.hideStatusBar()
                }
            }
        }
    }

    /**
     * Styled as a small button with rounded corners; its background and text color are replaced in
     * updateFollowBtn.
     */
    protected val mFollowBtn: WRButton = WRButton(ContextThemeWrapper(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0), R.style.btn_small)).apply {
        setButtonType(0, dimen(R.dimen.btn_radius))
        typeface = Typeface.DEFAULT_BOLD
        layoutParams = FrameLayout.LayoutParams(wrapContent, dimen(R.dimen.btn_height))
        // After a successful follow action, updateFollowBtn runs again on the main thread to
        // redraw the button from the author's follow flags.
        setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View?): Boolean {
                actionHandler?.let { handler ->
                    mAuthor?.let { author ->
                        handler.showFollowUser(author)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    if (it.first.isSuccess) {
                                        updateFollowBtn()
                                    }
                                }

                    }
                }
                // Returning false leaves the click result to AntiTrembleClickListener's default
                // handling.
                return false
            }
        })
    }

    /**
     * Large author name; onMeasure gives it an exact width, so long names stay inside the space
     * beside the count view.
     */
    protected val mAuthorNameTv: WRQQFaceView = WRQQFaceView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
        setTextSize(dip(30))
        setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_03))
        typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
        layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent)
        includeFontPadding = false
    }

    protected val mAuthorInfoTv: WRQQFaceView = WRQQFaceView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
        setTextSize(dip(14))
        setTextColor(ContextCompat.getColor(context, R.color.config_color_reader_white_05))
        layoutParams = FrameLayout.LayoutParams(wrapContent, wrapContent)
        typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
        includeFontPadding = false
    }

    /**
     * Tapping the count opens the same review popup as the scheme-driven path.
     */
    protected val mCountView: AuthorSignatureCountView = AuthorSignatureCountView(context).apply {
        setOnClickListener(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View?): Boolean {
                showAuthorReview()
                return false
            }
        })
    }

    override var actionHandler: PageViewActionDelegate? = null

    /**
     * Each assignment checks for the local signature file and, when the book reports author
     * reviews, reloads the author data.
     */
    override var page: Page = Page()
        set(value) {
            field = value
            val authorWordImage = page.cursor.book.authorWordImage
            // A null authorWordImage is passed as an empty string, so the check and the load use
            // one path for both cases.
            if (File(PathStorage.getAuthorFlyleafPath(authorWordImage ?: ""))?.exists() == true) {
                // getAndSet(true) lets only the first call start the image load; later page sets
                // reuse whatever bitmap was delivered.
                if (!mGetBitmap.getAndSet(true)) {
                    WRImgLoader.getLocalImg(context, PathStorage.getAuthorFlyleafPath(authorWordImage ?: ""))
                            .setSize(Covers.Size.Original)
                            .into(object : BitmapTarget() {
                                override fun renderBitmap(bitmap: Bitmap) {
                                    updateSignatureBitmap(bitmap)
                                }

                                override fun renderPlaceHolder(placeholder: Drawable?) {
                                }
                            })
                }
            }
            // Review data is refreshed on every page set, not just the first one, unlike the
            // signature image.
            if (value.cursor.book.realHasAuthorReview) {
                setKOLReviewData()
            }
        }

    /**
     * Sizes are converted from dp once here; mAuthorNameTopVer is left for onMeasure because it
     * depends on measured sizes.
     */
    init {
        mBgPaint = Paint().apply {
            val themeId = ThemeManager.getInstance().currentThemeResId
            color = ThemeManager.getInstance().getColorInTheme(themeId, 9)
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        mPaddingHorBig = dip(32)
        mPaddingHorSmall = dip(24)
        mCountViewOut = dip(32)
        mAuthorNameTopHor = dip(40)
        mAuthorInfoMarginTop = dip(6)
        mSignatureBitmapMarginTop = dip(20)

        addView(mFollowBtn)
        addView(mAuthorNameTv)
        addView(mAuthorInfoTv)
        addView(mCountView)

        // default visibility
        updateFollowBtn()
        // Builds a gesture detector whose click handler only hit-tests the follow button and the
        // count view.
        initGesture()
    }

    /**
     * Lazy scratch objects shared by every click test, so taps allocate nothing.
     */
    private val tempLocation by lazy { IntArray(2) }

    private val tempRect by lazy { Rect() }

    private fun gotoProfile(user: User) {
        actionHandler?.gotoProfile(user)
    }

    private fun initGesture() {
        ReaderGestureDetector(context, "AuthorSignaturePageView")
                .setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
                    // Returns true only when the tap lands on a visible follow button or count
                    // view; any other tap returns false.
                    override fun onClick(ev: MotionEvent): Boolean {
                        val views = arrayOf(mFollowBtn, mCountView)
                        val x = ev.rawX.toInt()
                        val y = ev.rawY.toInt()
                        // Views that are GONE or INVISIBLE are skipped, so a hidden button never
                        // takes a tap.
                        views.forEach { view ->
                            if (view.visibility == View.VISIBLE) {
                                view.getLocationInWindow(tempLocation)
                                tempRect.set(
                                        tempLocation[0],
                                        tempLocation[1],
                                        tempLocation[0] + view.width,
                                        tempLocation[1] + view.height
                                )
                                if (tempRect.contains(x, y)) {
                                    return true
                                }
                            }
                        }
                        return false
                    }
                })
    }

    /**
     * Hides all author views first, so they stay hidden until an author is actually delivered, for
     * example when the book has no reviews or loading fails.
     */
    private fun setKOLReviewData() {
        mCountView.visibility = View.GONE
        mAuthorNameTv.visibility = View.GONE
        mAuthorInfoTv.visibility = View.GONE
        mFollowBtn.visibility = View.GONE


        // The book is read again from the service; loading goes on only when its own
        // hasAuthorReview flag is true.
        val book = WRKotlinService.of(BookService::class.java).getBook(page.bookId)
        if (book?.hasAuthorReview == true) {
            updateReview()
            val kolReviewService = ServiceHolder.kolReviewService()
            val face = kolReviewService.getKOLAuthorObs(page.bookId)
            // The sync result becomes true when data changed or is new, and RenderObservable uses
            // it together with the local author query.
            val syncObs = kolReviewService.syncKOLReviews(page.bookId).map {
                it.isDataChanged || it.isNewData
            }
            val renderObs = RenderObservable<List<User>>(face, syncObs)
            (if (!mGetKOLReviewData.getAndSet(true)) {
                renderObs.fetch()
            } else {
                renderObs.refreshDB()
            }).subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Only the first user in the result is used; an empty or null list leaves
                        // the views hidden.
                        val bookKOLs = it.result
                        val author = bookKOLs?.firstOrNull()
                        if (author != null) {
                            mAuthor = author
                            // The regex replaces a trailing slash and its digits in the avatar URL
                            // with "/0", for example ".../132" becomes ".../0"; URLs without that
                            // ending are unchanged.
                            WRImgLoader.getOriginal(context, author.avatar.replace("/\\d*$".toRegex(), "/0"))
                                    .into(object : BitmapTarget() {
                                        override fun renderPlaceHolder(placeholder: Drawable?) {

                                        }

                                        override fun renderBitmap(bitmap: Bitmap) {
                                            mAuthorAvatar = bitmap
                                            invalidate()
                                        }
                                    })
                            val listInfoService = WRKotlinService.of(ListInfoService::class.java)
                            // The count comes from the stored list info for this book's review
                            // list; zero or less keeps the count view hidden.
                            val count = listInfoService.getListInfo(KOLReviewList.generateListInfoId(page.bookId)).totalCount
                            mAuthorNameTv.visibility = View.VISIBLE
                            mAuthorInfoTv.visibility = View.VISIBLE
                            if (count > 0) {
                                mCountView.setCount(count)
                                mCountView.visibility = View.VISIBLE
                            } else {
                                mCountView.visibility = View.GONE
                            }
                            mAuthorNameTv.text = author.name
                            mAuthorInfoTv.text = author.vDesc
                            updateFollowBtn()
                            // Auto-opening happens only when the page is fully visible, has not
                            // already auto-opened, and the reader was entered from an
                            // author-review scheme.
                            if (actionHandler?.isCompletelyVisible(this) == true) {
                                if (!mAutoShowKOLFromScheme.getAndSet(true)) {
                                    if (actionHandler?.isFromAuthorReviewScheme() == true) {
                                        actionHandler?.hideActionBar()
                                        showAuthorReview()
                                    }
                                }
                            }
                        }
                    }, {
                        WRLog.log(Log.ERROR, TAG, "setKOLReviewData failed", it)
                    })

        }

    }

    /**
     * Opens the popup only for a non-empty review list; this subscription sets no schedulers, so
     * threading depends on getKOlReviews.
     */
    private fun showAuthorReview() {
        actionHandler?.bookId?.let { bookId ->
            getKOlReviews(bookId).subscribe({
                if (it != null && it.size > 0) {
                    mAuthorMarkPopup.setReviewList(it)
                    mAuthorMarkPopup.show(this)
                }
            },{
                WRLog.log(Log.ERROR, TAG, "showAuthorReviews failed", it)
            })
        }
    }

    /**
     * Runs at init, after follow actions and after author load, and restyles the button from the
     * current theme each time.
     */
    private fun updateFollowBtn() {
        val author = mAuthor
        if (author == null) {
            mFollowBtn.visibility = View.GONE
        } else {
            val themeId = ThemeManager.getInstance().currentThemeResId
            val bgDrawable = UIUtil.DrawableTools.getCommonThemeButtonBackgroundDrawable(ThemeManager.getInstance().getColorInTheme(themeId, 1))
            bgDrawable.setStroke(dip(1),ThemeManager.getInstance().getColorInTheme(themeId, 20))
            bgDrawable.cornerRadius = resources.getDimensionPixelSize(R.dimen.btn_radius).toFloat()
            mFollowBtn.background = bgDrawable
            val btnTextColor = ThemeManager.getInstance().getColorInTheme(themeId, 16)
            mFollowBtn.textColor = btnTextColor
            // Hidden for guests and when there is no login account, since a null account fails the
            // == false test.
            if (AccountManager.getInstance().currentLoginAccount?.guestLogin == false) {
                // The author is not shown a follow button on their own page; otherwise the
                // decorator sets the label from the follow flags.
                if (author.userVid != AccountManager.getInstance().currentLoginAccountVid) {
                    mFollowBtn.visibility = View.VISIBLE
                    FriendFollowButtonUIDecorator.updateButtonUI(
                            context, mFollowBtn, author.isFollowing, author.isFollower, true, btnTextColor)
                    mFollowBtn.requestLayout()
                    return
                }
            }
            mFollowBtn.visibility = View.GONE
        }
    }

    /**
     * Fills the popup's list ahead of time so it already has data when tapped; an empty result
     * leaves any previous list in place.
     */
    private fun updateReview() {
        val bookId = actionHandler?.bookId
        if (bookId != null) {
            getKOlReviews(bookId).subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({
                        if (it != null && it.size > 0) {
                            mAuthorMarkPopup.setReviewList(it)
                        }
                    }, {
                        WRLog.log(Log.ERROR, TAG, "updateReview failed", it)
                    })
        }
    }

    /**
     * Draw order is avatar, then panel, then child views, then signature, so the text and
     * signature sit above the panel.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (mAuthor != null) {
            val isPortrait = forcePortrait || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            if (mAuthorAvatar != null &&
                    width != 0 &&
                    mAuthorAvatar?.width != 0 &&
                    mAuthorAvatar?.height != 0 &&
                    height != 0) {
                // Portrait scales the avatar to fill the width, landscape to fill the height; for
                // example, a 500-pixel-wide avatar on a 1000-pixel-wide view is drawn at scale 2
                // from the top-left corner.
                val scale = if (isPortrait) {
                    width * 1.0f / mAuthorAvatar!!.width
                } else {
                    height * 1.0f / mAuthorAvatar!!.height
                }
                canvas.save()
                canvas.scale(scale, scale)
                canvas.drawBitmap(mAuthorAvatar!!, 0f, 0f, null)
                canvas.restore()
            }

            // The panel is drawn whenever an author is present, even before the avatar bitmap has
            // arrived.
            mBgPath.reset()
            if (isPortrait) {
                // Portrait panel: the top edge runs from (0, short) to (width, len) and the shape
                // closes along the bottom, so the right side is shorter.
                mBgPath.moveTo(0f, mBgPathShortIfVer)
                mBgPath.lineTo(0f, height.toFloat())
                mBgPath.lineTo(width.toFloat(), height.toFloat())
                mBgPath.lineTo(width.toFloat(), mBgPathLenIfVer)
                mBgPath.close()
            } else {
                // Landscape panel: the top edge starts at x = len and the bottom at x = short,
                // giving a slanted left edge.
                mBgPath.moveTo(mBgPathLenIfHor, 0f)
                mBgPath.lineTo(width.toFloat(), 0f)
                mBgPath.lineTo(width.toFloat(), height.toFloat())
                mBgPath.lineTo(mBgPathShortIfHor, height.toFloat())
                mBgPath.close()
            }
            canvas.drawPath(mBgPath, mBgPaint)
        }

        // Child views are drawn here, between the panel and the signature.
        super.dispatchDraw(canvas)

        val bitmap = mSignatureBitmap
        if (bitmap != null &&
                bitmap.width != 0 &&
                bitmap.height != 0 &&
                width != 0 && height != 0) {
            drawSignatureBitmap(canvas, bitmap)
        }
    }

    /**
     * Fits the bitmap inside an area chosen by orientation and author presence, keeping its aspect
     * ratio and centering it in that area.
     */
    @Suppress("MemberVisibilityCanPrivate")
    open fun drawSignatureBitmap(canvas: Canvas, bitmap: Bitmap) {
        val bitmapScaleX: Float
        val bitmapScaleY: Float
        val widthAvailable: Float
        val heightAvailable: Float
        val offsetX: Float
        val offsetY: Float
        val isPortrait = forcePortrait || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Aspect ratio of the bitmap; callers make sure its height is non-zero.
        val widthScale = bitmap.width * 1.0f / bitmap.height
        if (isPortrait) {
            offsetX = mPaddingHorBig.toFloat()
            widthAvailable = width.toFloat() - mPaddingHorBig * 2
            if (mAuthor == null) {
                // With no author in portrait, the area's height follows the bitmap's ratio, so the
                // image fills the padded width exactly.
                heightAvailable = widthAvailable / widthScale
                // This places the area's bottom dip(94) above the view's bottom.
                offsetY = height - dip(94) - heightAvailable
            } else {
                // With an author, the signature starts below the lower of the follow button (or
                // info text if the button is hidden) and the count view, plus a margin.
                offsetY = Math.max(if (mFollowBtn.visibility == View.VISIBLE) mFollowBtn.bottom else mAuthorInfoTv.bottom, mCountView.bottom) + mSignatureBitmapMarginTop.toFloat()
                heightAvailable = height - offsetY - dip(30)
            }
        } else {
            if (mAuthor == null) {
                offsetY = mPaddingHorBig.toFloat()
                heightAvailable = height - offsetY - mPaddingHorBig
                // With no author in landscape, the height is fixed by padding and the width
                // follows the ratio; the area is aligned to the right, inside the right notch
                // inset.
                widthAvailable = heightAvailable * widthScale
                offsetX = width - mPaddingHorBig - QMUINotchHelper.getSafeInsetRight(this) - widthAvailable
            } else {
                // Starts at the count view's right edge, so it shares the area to the right of the
                // panel's start with the text.
                offsetX = mCountView.right.toFloat()
                offsetY = Math.max(if (mFollowBtn.visibility == View.VISIBLE) mFollowBtn.bottom else mAuthorInfoTv.bottom, mCountView.bottom) + mSignatureBitmapMarginTop.toFloat()
                widthAvailable = width.toFloat() - mPaddingHorBig - offsetX - QMUINotchHelper.getSafeInsetRight(this)
                heightAvailable = height - offsetY - dip(30)
            }
        }
        // Scales by width when the bitmap is relatively wider than the area, otherwise by height;
        // for example, a 400x200 bitmap in 800x600 gives 2 >= 1.33, so the scale is 800/400 = 2.
        if (widthScale >= widthAvailable / heightAvailable) {
            bitmapScaleY = widthAvailable / bitmap.width
            bitmapScaleX = bitmapScaleY
        } else {
            bitmapScaleX = heightAvailable / bitmap.height
            bitmapScaleY = bitmapScaleX

        }
        canvas.save()
        // Centers the scaled image; in the example above the drawn height is 400, so it is shifted
        // down by (600 - 400) / 2 = 100.
        canvas.translate(offsetX + (widthAvailable - bitmap.width * bitmapScaleX) / 2f, offsetY + (heightAvailable - bitmap.height * bitmapScaleY) / 2f)
        canvas.scale(bitmapScaleX, bitmapScaleY)
        canvas.drawBitmap(bitmap, 0f, 0f, mSignaturePaint)
        canvas.restore()
    }

    /**
     * Reports every inset change as handled after refreshing the page.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        refreshAll()
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
    }

    /**
     * Recomputes insets on configuration change only when notch support is not official, on the
     * assumption that other insets arrive by another route.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        if (!QMUINotchHelper.isNotchOfficialSupport()) {
            notifyInsetMaybeChanged()
        }
    }

    /**
     * Subclasses can return true so the top notch inset is ignored in landscape layout.
     */
    @Suppress("MemberVisibilityCanPrivate")
    open fun useNotchTopInLayout() = false

    /**
     * Places children only when an author exists; otherwise they stay where the base layout put
     * them.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val inLeft = QMUINotchHelper.getSafeInsetLeft(this)
        val inTop = if (useNotchTopInLayout()) 0 else QMUINotchHelper.getSafeInsetTop(this)
        val inRight = QMUINotchHelper.getSafeInsetRight(this)

        val btnTop: Int
        if (forcePortrait || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mAuthor != null) {
                val contentRight = w - inRight
                // The count view's bottom sits mCountViewOut below the panel's right corner (y =
                // width), so it overlaps the slanted edge.
                mCountView.layout(contentRight - mPaddingHorSmall - mCountView.measuredWidth, (mBgPathLenIfVer + mCountViewOut - mCountView.measuredHeight).toInt(),
                        contentRight - mPaddingHorSmall, (mBgPathLenIfVer + mCountViewOut).toInt())
                mAuthorNameTv.layout(inLeft + mPaddingHorBig, mAuthorNameTopVer,
                        inLeft + mPaddingHorBig + mAuthorNameTv.measuredWidth, mAuthorNameTopVer + mAuthorNameTv.measuredHeight)
                mAuthorInfoTv.layout(mPaddingHorBig + inLeft, mAuthorNameTv.bottom + mAuthorInfoMarginTop,
                        inLeft + mPaddingHorBig + mAuthorInfoTv.measuredWidth, mAuthorNameTv.bottom + mAuthorInfoMarginTop + mAuthorInfoTv.measuredHeight)
                // The follow button is placed dip(16) below the info text, left-aligned with it.
                btnTop = mAuthorInfoTv.bottom + dip(16)
            } else {
                btnTop = 0
            }
        } else {
            if (mAuthor != null) {
                // In landscape the count view's right edge sits mCountViewOut past the panel's
                // top-edge start, and both texts begin to its right.
                mCountView.layout((mBgPathLenIfHor + mCountViewOut - mCountView.measuredWidth).toInt(), mPaddingHorSmall + inTop,
                        (mBgPathLenIfHor + mCountViewOut).toInt(), mPaddingHorSmall + inTop + mCountView.measuredHeight)
                mAuthorNameTv.layout(mCountView.right + mPaddingHorBig, inTop + mAuthorNameTopHor,
                        measuredWidth - inRight - mPaddingHorBig, inTop + mAuthorNameTopHor + mAuthorNameTv.measuredHeight)
                mAuthorInfoTv.layout(mCountView.right + mPaddingHorBig, mAuthorNameTv.bottom + mAuthorInfoMarginTop,
                        measuredWidth - inRight - mPaddingHorBig, mAuthorNameTv.bottom + mAuthorInfoMarginTop + mAuthorInfoTv.measuredHeight)
                btnTop = mAuthorInfoTv.bottom + dip(16)
            } else {
                btnTop = 0
            }
        }

        // A hidden button is not laid out at all.
        if (mAuthor != null && mFollowBtn.visibility == View.VISIBLE) {
            mFollowBtn.layout(mAuthorInfoTv.left, btnTop,
                    mAuthorInfoTv.left + mFollowBtn.measuredWidth, btnTop + mFollowBtn.measuredHeight)
        }
    }

    /**
     * Panel corners must be set before layout and drawing read them; they come from the spec sizes
     * because measured sizes do not exist yet.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        mBgPathLenIfHor = MeasureSpec.getSize(heightMeasureSpec).toFloat()
        mBgPathShortIfHor = mBgPathLenIfHor * mBgPathRateIfHor
        mBgPathLenIfVer = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        mBgPathShortIfVer = mBgPathLenIfVer * mBgPathRateIfVer
        // The children are measured first by the base class; the text views are then measured
        // again below with an exact width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val inLeft = QMUINotchHelper.getSafeInsetLeft(this)
        val inRight = QMUINotchHelper.getSafeInsetRight(this)

        // Portrait leaves room for the count view and the paddings; landscape removes the panel's
        // start offset, the count overhang and both paddings; notch insets are subtracted in both
        // cases.
        val textMaxWidth = if (forcePortrait || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            measuredWidth - mCountView.measuredWidth - mPaddingHorSmall * 2 - mPaddingHorBig
        } else {
            (measuredWidth - mBgPathLenIfHor - mPaddingHorBig * 2 - mCountViewOut).toInt()
        } - inLeft - inRight

        // Hidden text views are not measured again; they keep their earlier sizes.
        if (mAuthorNameTv.visibility == View.VISIBLE) {
            mAuthorNameTv.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST))
        }
        if (mAuthorInfoTv.visibility == View.VISIBLE) {
            mAuthorInfoTv.measure(MeasureSpec.makeMeasureSpec(textMaxWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST))
        }
        // Puts the name three quarters of the count view's height above the count's bottom, minus
        // dip(8); for example, width 1080, overhang 96 and count height 120 give 1080 + 96 - 90 -
        // 24 = 1062.
        mAuthorNameTopVer = (mBgPathLenIfVer + mCountViewOut - mCountView.measuredHeight * 3 / 4).toInt() - dip(8)
    }

    /**
     * Nothing is released here; the bitmaps stay referenced until the view is gone.
     */
    override fun recycle() {
    }

    /**
     * Also used as the image loader's callback; passing null removes the signature on the next
     * draw.
     */
    open fun updateSignatureBitmap(bitmap: Bitmap?) {
        mSignatureBitmap = bitmap
        invalidate()
    }
}
