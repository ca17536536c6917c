/*
 * Shows one comic page as a list item: a chapter title on a chapter's first page, an image sized
 * to the page's aspect ratio, and an overlay with a spinner while loading or a retry icon on
 * failure. update sizes the views and switches to LOADING. It then asks WRImgLoader for a scaled
 * page future and passes it, with a custom ImageViewTarget, to the ImageFetcher. The target's
 * render callbacks move the view to NORMAL or ERROR. bind and recycle clear the resulting
 * Subscription, so a reused view keeps only its latest load, and updateTheme re-tints the
 * drawables and reapplies the current state.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.util.f_2
import com.tencent.moai.diamond.decoder.transformer.TransformStyle
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.account.model.LoginService
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.storage.ComicPageUrl
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.base.InfiniteLoadingDrawable
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.imgloader.WRImgLoader
import java.io.IOException
import kotlin.math.min
import rx.Subscription
import rx.subscriptions.CompositeSubscription

/**
 * As a Recyclable, the view drops its image and cancels its pending load when reused.
 */
class ComicImageItemView(context: Context): ThemeLinearLayout(context), Recyclable {

    @Suppress("unused")
    companion object {
        private const val TAG = "ComicImageHolder"
    }

    private val chapterTitleView: TextView by bindView(R.id.comic_chapter_title)
    private val imageView: ImageView by bindView(R.id.image)
    private val loadingErrorView: ImageView by bindView(R.id.comic_image_loading_error)
    /**
     * Holds the page from the last update, so a retry click reports the page this view shows now.
     */
    private var mReaderPage: ReaderPage? = null
    /**
     * Called only from the ERROR overlay's click listener, with this view and the current page.
     */
    var onReload :((itemView:ComicImageItemView, readerPage :ReaderPage) -> Unit)? = null
    /**
     * It is a var because updateTheme swaps in the dark or light page background; LOADING and
     * ERROR both use it.
     */
    private var mBgWhenLoading = ContextCompat.getDrawable(context, R.drawable.comic_page_bg)
    private val mLoadingDrawable = InfiniteLoadingDrawable(context)
    private val mErrorDrawable = f_2.a(context, R.drawable.icon_retry)?.mutate()
    /**
     * Holds at most one load, since bind clears it before adding.
     */
    private val subscription = CompositeSubscription()
    /**
     * Remembered so updateTheme can reapply the same state with the new drawables.
     */
    private var mCurrentState: State

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.comic_page_item_view, this, true)
        mCurrentState = State.NORMAL
    }

    /**
     * Clearing first unsubscribes the previous load, so a late result for an earlier page cannot
     * render into this reused view.
     */
    private fun bind(subscription: Subscription) {
        this.subscription.clear()
        this.subscription.add(subscription)
    }

    /**
     * Each branch sets the overlay's visibility, drawable, clickability and the view background
     * together, so calling it again with the same state refreshes all of them.
     */
    private fun toggleState(state:State) {
        mCurrentState = state
        when(state) {
            State.NORMAL -> {
                loadingErrorView.visibility = View.GONE
                setBackground(null)
            }
            State.LOADING -> {
                loadingErrorView.visibility = View.VISIBLE
                loadingErrorView.layoutParams.width = com.qmuiteam.qmui.arch.h.a(context, R.dimen.infinite_loading_width_small)
                loadingErrorView.layoutParams.height = com.qmuiteam.qmui.arch.h.a(context, R.dimen.infinite_loading_height_small)
                loadingErrorView.setImageDrawable(mLoadingDrawable)
                mLoadingDrawable.start()
                loadingErrorView.isClickable = false
                setBackground(mBgWhenLoading)
            }
            State.ERROR -> {
                loadingErrorView.visibility = View.VISIBLE
                // The same overlay shows both icons, so the fixed spinner size from LOADING has to
                // be reset here.
                loadingErrorView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                loadingErrorView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                loadingErrorView.setImageDrawable(mErrorDrawable)
                loadingErrorView.isClickable = true
                // The listener is set each time ERROR is entered; LOADING only turns clickability
                // off and leaves the listener in place.
                loadingErrorView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mReaderPage?.let {
                            onReload?.invoke(this@ComicImageItemView,it)
                        }
                    }
                })
                setBackground(mBgWhenLoading)
            }
        }
    }

    /**
     * Clears both the shown bitmap and any load still in flight.
     */
    override fun recycle() {
        imageView.setImageDrawable(null)
        subscription.clear()
    }

    fun update(readerPage: ReaderPage, pageWidth: Int, imageFetcher: ImageFetcher) {
        mReaderPage = readerPage
        val image = readerPage.comicImage
        // With no comic image there is nothing to load, so only the title and image are cleared.
        if (image == null) {
            chapterTitleView.visibility = View.GONE
            imageView.setImageDrawable(null)
            return
        }
        // Only page 1 of a chapter shows the chapter title.
        if (image.pageNumber == 1) {
            chapterTitleView.visibility = View.VISIBLE
            chapterTitleView.text = readerPage.chapter.title
        } else {
            chapterTitleView.visibility = View.GONE
        }
        // This is height over width as a float: 1600 / 1000 gives 1.6, and the 1f keeps it from
        // being integer division.
        val imgRatio = image.height.times(1f).div(image.width)
        // The decode width never exceeds the source width. With pageWidth 1080 and a 1000-wide
        // image, the request is 1000 x 1600 while the view is laid out at 1080 x 1728.
        val imageWidth = min(pageWidth, image.width)

        // The final size is set before loading, so the item already has its full height while the
        // spinner shows.
        imageView.layoutParams.width = pageWidth
        imageView.layoutParams.height = (pageWidth * imgRatio).toInt()
        toggleState(State.LOADING)
        imageView.setImageDrawable(null)

        val target = object : ImageViewTarget(imageView) {
            // An IOException whose message contains LOGIN ERR triggers a LoginService token
            // refresh. Every non-null error is logged, and the base class decides the result.
            override fun onErrorAccept(t: Throwable?): Boolean {
                if (t is IOException) {
                    val message = t.message
                    if (message?.contains("LOGIN ERR") == true) {
                        d.a.a.a.a.b(LoginService.refreshToken(""))
                    }
                }
                t?.let {
                    WRLog.log(Log.ERROR, TAG, "load comic image", t)
                }
                return super.onErrorAccept(t)
            }

            override fun renderBitmap(imageView: ImageView, bitmap: Bitmap?) {
                super.renderBitmap(imageView, bitmap)
                toggleState(State.NORMAL)
            }

            // Rendering the placeholder counts as failure and shows the retry icon.
            override fun renderPlaceHolder(placeHolderDrawable: Drawable?) {
                super.renderPlaceHolder(placeHolderDrawable)
                toggleState(State.ERROR)
            }
        }

        val comicPage = ComicPageUrl(image.url, readerPage.bookId, readerPage.chapterUid)
        val future = WRImgLoader.getInstance().getComicPage(getContext(), comicPage, imageWidth, (imageWidth * imgRatio).toInt())
        // bind cancels this view's earlier load before keeping the new one.
        bind(imageFetcher.getComicPage(future, target, TransformStyle.FitStart))
    }

    override fun updateTheme(skinId: Int) {
        // Dark mode is recognised only by the reader_black skin id.
        val inDarkMode = skinId == R.xml.reader_black
        // theme color index used for the chapter title
        chapterTitleView.setTextColor(ThemeManager.getInstance().getColorInTheme(skinId, 14))
        // The tint is white on dark and black on light, applied to both overlay icons.
        val tintColor = ContextCompat.getColor(context, if (inDarkMode) R.color.config_color_white else R.color.config_color_black)
        f_2.a(mLoadingDrawable, tintColor)
        mErrorDrawable?.let { f_2.a(it, tintColor) }
        mBgWhenLoading = context.getDrawable(if (inDarkMode) R.drawable.comic_page_bg_dark else R.drawable.comic_page_bg)
        // Reapplying the current state puts the new background and tints on screen right away.
        toggleState(mCurrentState)
    }

    /**
     * NORMAL shows no overlay or background, LOADING shows a non-clickable spinner, and ERROR
     * shows a clickable retry icon.
     */
    enum class State {
        NORMAL,
        LOADING,
        ERROR
    }
}
