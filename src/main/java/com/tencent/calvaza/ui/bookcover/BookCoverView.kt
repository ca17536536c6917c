/*
 * Shows a book's cover inside a RelativeLayout, with badge overlays and an optional centered icon
 * sized in onLayout. renderCover picks a path by book kind. MP-article and video books fetch an
 * MPCover on a background scheduler and draw it with MPCoverDrawable on the main thread. Uploaded
 * books whose shelf cover has a given URL prefix are drawn the same way, and other books load the
 * cover URL through the image loader. A string key in lastLoadedBookCacheInfo, plus the last
 * fetched MPCover, lets repeat calls for the same cover return early; recycle clears both so a
 * reused view reloads.
 */
package com.tencent.calvaza.ui.bookcover

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.imgloader.WRImageViewTarget
import com.tencent.calvaza.model.customize.StoreBookInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.view.MPCoverDrawable
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRLog
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.math.ceil
import rx.android.schedulers.AndroidSchedulers

open class BookCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs), Recyclable {
    private val mUnreadDot: View
    private val mPromptNew: ViewStub
    private val mPrivacyIcon: ViewStub
    private val mTrialIcon: WRTextView
    private val mFinishedIcon: WRTextView
    /**
     * Created lazily by showCenterIcon the first time a type other than NONE is requested, so it
     * stays null for views that never show an icon.
     */
    private var mCenterIconView: ImageView? = null

    val bookTop: ViewStub

    val coverView: ImageView

    private var mCoverSize = Covers.Size.Middle
    /**
     * Last MPCover fetched for this view; reused without a new request while the bound book's id
     * matches its bookId.
     */
    private var lastMPCover: MPCover? = null
    /**
     * Key of the cover last requested; renderCover returns early when the new key equals it, and
     * null forces the next call to load.
     */
    private var lastLoadedBookCacheInfo: String? = null
    private var mCoverRenderCallback: CoverRenderCallback? = null

    /**
     * Source-only marker for Int parameters that take the CENTER_ICON_TYPE_ constants; it is
     * discarded at compile time and checks nothing at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class CenterIconType

    /**
     * Receives the decoded bitmap from either the image-loader path or an MPCoverDrawable's
     * onPicLoaded.
     */
    interface CoverRenderCallback {
        fun onRenderBitmap(bitmap: Bitmap)
    }

    /**
     * Run when an MPCoverDrawable created by renderMPCover calls onNeedInvalidate; while null,
     * such requests do nothing.
     */
    var onMpCoverRequestInvalidate: Runnable? = null

    fun setCoverEnableFadeIn(coverEnableFadeIn: Boolean) {

    }

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.BookCoverView)
            typedArray.recycle()
        }
        // Attaching to this layout makes the inflated views its direct children, so the
        // findViewById calls below must come after this line.
        LayoutInflater.from(context).inflate(R.layout.book_cover_content, this, true)

        clipChildren = false
        clipToPadding = false
        coverView = findViewById<View>(R.id.book_cover_imageview) as ImageView
        mPromptNew = findViewById<View>(R.id.book_cover_prompt_new) as ViewStub
        mPrivacyIcon = findViewById<View>(R.id.book_cover_privacy) as ViewStub
        mTrialIcon = findViewById<View>(R.id.book_cover_trial) as WRTextView
        mFinishedIcon = findViewById<View>(R.id.book_cover_finished) as WRTextView
        mUnreadDot = findViewById(R.id.book_cover_unread_dot)
        bookTop = findViewById<View>(R.id.book_cover_top) as ViewStub
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (mCenterIconView == null || mCenterIconView!!.visibility == View.GONE) {
            return
        }
        // The icon is a square, 40% of the view's width, centered in both axes; e.g. a 200x288
        // view gives an 80px icon at (60,104)-(140,184).
        val iconWidth = (width * 0.4).toInt()
        mCenterIconView?.layout((width - iconWidth) / 2, (height - iconWidth) / 2, (width + iconWidth) / 2, (height + iconWidth) / 2)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // With only the width exact, height is forced to ceil(width / RATIO_WIDTH_HEIGHT); width
        // 300 gives ceil(431.78) = 432.
        if (widthMode == MeasureSpec.EXACTLY && width > 0 && heightMode != MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(ceil((width / RATIO_WIDTH_HEIGHT).toDouble()).toInt(), MeasureSpec.EXACTLY))
        } else if (heightMode == MeasureSpec.EXACTLY && height > 0 && widthMode != MeasureSpec.EXACTLY) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(ceil((height * RATIO_WIDTH_HEIGHT).toDouble()).toInt(), MeasureSpec.EXACTLY),
                    heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * Clears both cache fields as well as the image, so binding the same book again after reuse
     * loads it afresh instead of returning early.
     */
    override fun recycle() {
        coverView.setImageDrawable(null)
        lastMPCover = null
        lastLoadedBookCacheInfo = null
    }

    open fun showTrailIcon(toShow: Boolean) {
        showView(mTrialIcon, toShow)
    }

    /**
     * @param centerIconType 中间图标类型: 播放、暂停、loading
     */
    fun showCenterIcon(@CenterIconType centerIconType: Int) {
        var iconId = 0
        var iconDesContent: String? = null
        when (centerIconType) {
            CENTER_ICON_TYPE_LECTURE_PLAY -> {
                iconId = R.drawable.icon_lecture_book_cover_play
                iconDesContent = resources.getString(R.string.bookshelf_type_lecture)
            }
            CENTER_ICON_TYPE_LECTURE_PAUSE -> {
                iconId = R.drawable.icon_lecture_book_cover_pause
                iconDesContent = "暂停"
            }
            CENTER_ICON_TYPE_NONE -> {
                iconId = 0
            }
            CENTER_ICON_TYPE_LOADING -> {
                iconId = R.drawable.icon_lecture_book_cover_play
                iconDesContent = resources.getString(R.string.bookshelf_type_lecture)
            }
            else -> {
            }
        }
        // An unknown type also creates the view here (it is not NONE), but iconId stays 0, so the
        // view is then hidden.
        if (mCenterIconView == null && centerIconType != CENTER_ICON_TYPE_NONE) {
            mCenterIconView = ImageView(context)
            addView(mCenterIconView)
        }
        mCenterIconView?.let {
            if (iconId != 0) {
                it.background = null
                it.setImageResource(iconId)
                it.contentDescription = iconDesContent
                it.visibility = View.VISIBLE
            } else {
                it.background = null
                it.visibility = View.GONE
            }
        }
    }

    /**
     * The older form with an icon size: this view sizes the icon from its own width (onLayout), so
     * the type alone decides what is shown.
     */
    fun showCenterIcon(@CenterIconType centerIconType: Int, @Suppress("UNUSED_PARAMETER") iconSize: Int) {
        showCenterIcon(centerIconType)
    }

    fun setChecked(isChecked: Boolean) {
        isSelected = isChecked
    }

    /**
     * When fadeVisual is false, the cover's alpha is left as it was, whatever enabled is.
     */
    fun setEnabled(enabled: Boolean, fadeVisual: Boolean) {
        super.setEnabled(enabled)
        if (fadeVisual) {
            coverView.alpha = if (enabled) 1.0f else 0.3f
        }
    }

    fun renderCover(book: Book) {
        var loadKey = ""
        var cover = ""
        if (BookHelper.isMPArticleBook(book) || BookHelper.isPenguinVideo(book)) {
            // For a cached MPCover of the same book the key is bookId plus reviewId (a null
            // reviewId is appended as "null"), matching the key stored after a successful fetch;
            // otherwise only bookId is used.
            loadKey = if (lastMPCover?.bookId == book.bookId) {
                lastMPCover?.bookId + lastMPCover?.reviewId
            } else {
                book.bookId
            }
        } else {
            cover = ShelfBook.getShelfCover(book)
            // Including the URL means a changed cover for the same book is reloaded.
            loadKey = book.bookId + cover
        }
        if (lastLoadedBookCacheInfo != null && lastLoadedBookCacheInfo == loadKey) {
            return
        }
        // The key is stored before the async request, so further calls for the same book return
        // early while the fetch is pending.
        lastLoadedBookCacheInfo = loadKey
        if (BookHelper.isMPArticleBook(book) || BookHelper.isPenguinVideo(book)) {
            if (lastMPCover?.bookId == book.bookId) {
                renderMPCover(lastMPCover!!, book.type)
                WRLog.log(Log.DEBUG, TAG, "renderMpCover1, book: " + book.title + " view: " + hashCode())
                return
            }
            // Shows the default cover while the request runs, so a reused view does not keep the
            // previous book's image.
            resetBookCover()
            WRKotlinService.of(OfficialArticleService::class.java)
                    .getMpOrVideoCover(book.bookId, BookHelper.isPenguinVideo(book))
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ mpCover ->
                        if (mpCover == null) {
                            // With no cover returned, the key is cleared so the next call fetches
                            // again, and a cover is built from the book's own cover URL and title.
                            lastLoadedBookCacheInfo = null
                            val placeholderCover = MPCover()
                            placeholderCover.template = -1
                            placeholderCover.avatar = book.cover
                            placeholderCover.name = book.title
                            renderMPCover(placeholderCover, book.type)
                        } else {
                            lastMPCover = mpCover
                            // Stored in the same form as the cached-branch key, so the next
                            // renderCover for this book returns early.
                            lastLoadedBookCacheInfo = mpCover.bookId + lastMPCover?.reviewId
                            renderMPCover(mpCover, book.type)
                            WRLog.log(Log.DEBUG, TAG, "renderMpCover2, book: " + book.title + " view: " + hashCode())
                        }
                    }, { throwable ->
                        WRLog.log(Log.ERROR, TAG, "getArticleCover[" + book.bookId + "] error: " + throwable)
                        WRLog.log(Log.DEBUG, TAG, "renderCover1, book: " + book.title + " view: " + hashCode())
                        // Clearing the key before calling renderCover again makes that call send a
                        // new request for the same book.
                        lastLoadedBookCacheInfo = null
                        renderCover(book)
                    })
        } else if (BookHelper.isUploadBook(book.bookId)
                && cover.startsWith("https://assets.example/app/assets/bookcover/book_cover_default_imported_")) {
            // These books are drawn with an MPCoverDrawable from the cover URL and title instead
            // of the image loader.
            val mpCover = MPCover()
            mpCover.pic = cover
            mpCover.title = book.title
            mpCover.bookId = book.bookId
            renderMPCover(mpCover, BookHelper.BOOK_TYPE_NORMAL)
        } else if (cover.isNotEmpty()) {
            // An empty cover URL loads nothing and leaves the current image in place.
            WRImgLoaderFix.getCover(context, cover, mCoverSize).centerCrop()
                    .into(object : WRImageViewTarget(coverView) {
                        override fun renderBitmap(bitmap: Bitmap) {
                            super.renderBitmap(bitmap)
                            if (mCoverRenderCallback != null) {
                                mCoverRenderCallback?.onRenderBitmap(bitmap)
                            }
                        }
                    })
        }
    }

    fun renderMPCover(mpCover: MPCover, type: Int) {
        // Only avatar, title and pic are checked; a cover with just name set, like the one built
        // for a null fetch result with an empty book cover, still gets the static drawable.
        if (mpCover.avatar.isNullOrEmpty() && mpCover.title.isNullOrEmpty() && mpCover.pic.isNullOrEmpty()) {
            if (type == BookHelper.BOOK_PENGUIN_VIDEO) {
                coverView.setImageDrawable(Drawables.cover())
            } else {
                coverView.setImageDrawable(Drawables.mpCover())
            }
            return
        }
        val drawable = coverView.getDrawable()
        // An MPCoverDrawable already in the image view is reused; its callbacks read
        // onMpCoverRequestInvalidate and mCoverRenderCallback when invoked, so later changes to
        // them still take effect.
        val mpCoverDrawable = if (drawable is MPCoverDrawable) drawable else {
            val mpCoverDrawable = MPCoverDrawable(context)
            mpCoverDrawable.onNeedInvalidate = {
                onMpCoverRequestInvalidate?.run()
            }
            mpCoverDrawable.onPicLoaded = { bitmap ->
                mCoverRenderCallback?.onRenderBitmap(bitmap)
            }
            coverView.setImageDrawable(mpCoverDrawable)
            mpCoverDrawable
        }
        mpCoverDrawable.render(mpCover)
    }

    /** The size the cover loads at, for callers that assign it as a property. */
    var coverSize: Covers.Size
        /**
         * The JvmName annotations keep these accessors from clashing on the JVM with the explicit
         * setCoverSize method.
         */
        @JvmName("coverSizeValue") get() = mCoverSize
        @JvmName("coverSizeAssign") set(value) = setCoverSize(value)

    /**
     * Read only when renderCover starts an image-loader request, so a change affects later loads,
     * not one already shown.
     */
    fun setCoverSize(coverSize: Covers.Size) {
        mCoverSize = coverSize
    }

    fun resetBookCover() {
        coverView.setImageDrawable(Drawables.cover())
    }

    fun showPromptNewIcon(promptNew: Boolean) {
        showView(mPromptNew, promptNew)
    }

    fun showPrivacyIcon(privacy: Boolean) {
        showView(mPrivacyIcon, privacy)
    }

    fun showPrivacyIcon(privacy: Boolean, smallSize: Boolean) {
        showView(mPrivacyIcon, privacy)
        // Sets the inflated icon to 24dp square; later calls without smallSize do not restore its
        // previous size.
        if (privacy && smallSize) {
            findViewById<AppCompatImageView>(R.id.book_cover_privacy_icon)
                    .layoutParams.width = QMUIDisplayHelper.dp2px(context, 24)
            findViewById<AppCompatImageView>(R.id.book_cover_privacy_icon)
                    .layoutParams.height = QMUIDisplayHelper.dp2px(context, 24)
        }
    }

    fun showBookTopIcon(top: Boolean) {
        showView(bookTop, top)
    }

    fun showFinishedIcon(finished: Boolean) {
        showView(mFinishedIcon, finished)
    }

    fun setCoverRenderCallback(callback: CoverRenderCallback?) {
        this.mCoverRenderCallback = callback
    }

    fun setBookCover(bookCover: Drawable?) {
        coverView.setImageDrawable(bookCover)
    }

    fun setBookCover(bookCover: Bitmap?) {
        coverView.setImageBitmap(bookCover)
    }

    fun showUnreadDot(showDot: Boolean) {
        showView(mUnreadDot, showDot)
    }

    companion object {
        protected const val TAG = "BookCoverView"
        /**
         * Width divided by height, used by onMeasure to derive the missing side.
         */
        const val RATIO_WIDTH_HEIGHT = 0.6948052f
        fun prepareCoverUrl(coverUrl: String): String {
            return prepareCoverUrl(coverUrl, Covers.getCoverLevel())
        }

        fun prepareCoverUrl(coverUrl: String, level: String?): String {
            // Replaces every "/s_" with "/" followed by level and adds no separator after it; with
            // level "L", "a/s_b" becomes "a/Lb". A null level returns the URL unchanged.
            return if (level != null) coverUrl.replace("/s_", "/$level", false) else coverUrl
        }

        fun renderStoreBookCover(storeBookInfo: StoreBookInfo,
                                 bookCoverView: BookCoverView) {
            val bookInfo = storeBookInfo.bookInfo
            // Both branches hide the center icon; only non-lecture books have their alpha set, so
            // lecture books keep whatever alpha the view already had.
            if (storeBookInfo.isLectureBook()) {
                bookCoverView.showCenterIcon(CENTER_ICON_TYPE_NONE)
            } else {
                bookCoverView.showCenterIcon(CENTER_ICON_TYPE_NONE)
                // 外部书籍的封面以半透明显示
                if (BookHelper.isOuterBook(bookInfo, null)) {
                    bookCoverView.coverView.alpha = 0.5f
                } else {
                    bookCoverView.coverView.alpha = 1f
                }
            }
        }

        private fun showView(view: View?, visible: Boolean) {
            if (visible) {
                // Making a ViewStub visible inflates it; later calls then act on the stub's
                // visibility.
                view?.visibility = VISIBLE
            } else if (view?.visibility == VISIBLE) {
                view?.visibility = GONE
            }
        }

        /**
         * 中间图标类型
         */
        const val CENTER_ICON_TYPE_NONE = 0
        const val CENTER_ICON_TYPE_LECTURE_PLAY = 1
        const val CENTER_ICON_TYPE_LECTURE_PAUSE = 2
        const val CENTER_ICON_TYPE_LOADING = 3
    }
}
