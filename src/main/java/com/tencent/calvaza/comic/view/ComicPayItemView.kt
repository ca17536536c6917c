/*
 * Shows one paid comic chapter as a preview image with its title and a buy button. A caller picks
 * renderPay or renderSoldOut, and both go through renderCommon, which stores the page, sizes and
 * fetcher, switches to the loading state and requests the first preview page. When that bitmap
 * arrives, the listener works out its scaled height, requests the second preview if the first
 * falls short of the page height, and returns to the normal state. updateTheme rebuilds colours
 * and the loading backdrop, then reapplies the remembered state, while recycle drops the pending
 * image request.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.tencent.moai.diamond.Diamond
import com.tencent.moai.diamond.decoder.transformer.TransformStyle
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.storage.ComicPageUrl
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.themeview.ThemeLinearLayout
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRLoadingDrawable
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.subscriptions.CompositeSubscription

/**
 * actionHandler may be null; a buy click then only logs the report and opens nothing.
 */
class ComicPayItemView(context: Context, actionHandler: ComicReaderActionDelegate?) : ThemeLinearLayout(context), Recyclable {

    private val chapterTitleView : TextView by bindView(R.id.comic_chapter_title)
    private val chapterPayImageContainer : QMUIRelativeLayout by bindView(R.id.comic_chapter_pay_container)
    private val mFirstPageImage : FitStartImageView by bindView(R.id.chapter_first_page)
    private val mSecondPageImage : FitStartImageView by bindView(R.id.chapter_second_page)
    private val loadingErrorView : ImageView by bindView(R.id.comic_image_loading)
    /**
     * Starts as the light backdrop; updateTheme swaps it between light and dark.
     */
    private var mBgWhenLoading : Drawable? = ContextCompat.getDrawable(context, R.drawable.comic_page_bg)
    private val mPayMaskView : View by bindView(R.id.comic_chapter_pay_mask_view)
    private val mBuyButton : QMUIAlphaTextView by bindView(R.id.buy_current_chapter)
    private val mLoadingDrawable : WRLoadingDrawable = WRLoadingDrawable(ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_reader_white_01))
    /**
     * Holds at most one image request, because renderImage clears it before adding.
     */
    private val mSubscription = CompositeSubscription()
    private var readerPage : ReaderPage? = null
    /**
     * Set by renderCommon to the view width less the horizontal margin on both sides; it is used
     * as both width and height bound when requesting images.
     */
    private var mPageWidth : Int = 0
    private var mPageHeight : Int = 0
    private var mImageFetcher : ImageFetcher? = null
    /**
     * Remembered so updateTheme can reapply the same state with new theme resources.
     */
    private var mCurrentState = State.NORMAL

    init {
        orientation = LinearLayout.VERTICAL
        clipChildren = false
        LayoutInflater.from(context).inflate(R.layout.comic_chapter_buy_item_view, this, true)

        // Until a page has been rendered, readerPage is null and the click does nothing.
        mBuyButton.setOnClickListener({
            readerPage?.let {
                val chapterUid = it.chapterUid
                actionHandler?.payChapterFragment(chapterUid)
                OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Show_NeedToPay_Click_Purchase)
            }
        })
        mFirstPageImage.setOnImageChangeListener(object : FitStartImageView.OnImageChangedListener {
            override fun onSetImageBitmap(bitmap: Bitmap) {
                // When the first preview page doesn't fill the page height, show the second one below it
                val actualHeight = (mPageWidth * 1.0f / bitmap.width * bitmap.height).toInt()
                if (actualHeight < mPageHeight) {
                    readerPage?.let {
                        renderImage(getPageUrl(it, 1), mSecondPageImage)
                    }
                }
                // The view leaves the loading state once the first bitmap is set, whether or not a
                // second page was requested.
                toggleState(State.NORMAL)
            }
        })
        mCurrentState = State.NORMAL
    }

    private fun getPageUrl(page: ReaderPage, index: Int): ComicPageUrl {
        return ComicPageUrl(page.getChapterPreview(index), page.bookId,
                page.chapterUid)
    }

    private fun renderCommon(readerPage: ReaderPage, width: Int, pageHeight: Int, imageFetcher: ImageFetcher) {
        this.readerPage = readerPage
        // For example, a width of 1080 and a margin of 40 give an image width of 1080 - 80 = 1000.
        mPageWidth = width - context.resources.getDimensionPixelSize(R.dimen.comic_reader_pay_margin_hor) * 2
        mPageHeight = pageHeight
        mImageFetcher = imageFetcher
        this.readerPage?.let {
            toggleState(State.LOADING)
            // Clears a second preview left from an earlier chapter, since a new one is only loaded
            // if the first image turns out short.
            mSecondPageImage.setImageResource(0)
            renderImage(getPageUrl(it, 0), mFirstPageImage)
        }
        chapterTitleView.text = readerPage.chapter.title
    }

    private fun renderImage(url: ComicPageUrl, view: ImageView) {
        // mImageFetcher must already be set by renderCommon, or the non-null assertion throws; the
        // request is bounded by a square of mPageWidth on each side and fitted with FitMax.
        val subscription = mImageFetcher!!.getComicPage(WRImgLoader.getInstance().getComicPage(context, url, mPageWidth, mPageWidth), Diamond.defaultTarget(view), TransformStyle.FitMax)
        // Clearing first drops the previous request, so for the second preview the first page's
        // subscription is released once this one starts.
        mSubscription.clear()
        mSubscription.add(subscription)
    }

    private fun toggleState(state: State) {
        mCurrentState = state
        when (state) {
            State.NORMAL -> {
                loadingErrorView.visibility = View.GONE
                // The normal state shows no backdrop behind the images.
                setBackground(null)
            }
            State.LOADING -> {
                loadingErrorView.visibility = View.VISIBLE
                loadingErrorView.setImageDrawable(mLoadingDrawable)
                mLoadingDrawable.start()
                // The indicator is shown for loading only and takes no clicks.
                loadingErrorView.isClickable = false
                setBackground(mBgWhenLoading)
            }
        }
    }

    override fun getThemeViewId(): Int {
        return com.tencent.calvaza.ui.R.id.reader_empty_theme
    }

    override fun recycle() {
        mSubscription.clear()
        mFirstPageImage.setImageDrawable(null)
    }

    fun renderPay(page: ReaderPage, width : Int, height : Int, imageFetcher: ImageFetcher) {
        renderCommon(page, width, height, imageFetcher)
        val putPrice = page.chapter.price
        // The chapter price is passed through WRUIUtil.regularizePrice and put into the button's
        // format string.
        mBuyButton.text = String.format(context.getString(R.string.comic_pay_button), WRUIUtil.regularizePrice(putPrice))
        mBuyButton.isClickable = true
    }

    fun renderSoldOut(page: ReaderPage, width : Int, height : Int, imageFetcher: ImageFetcher) {
        renderCommon(page, width, height, imageFetcher)
        mBuyButton.text = context.getString(R.string.comic_pay_soldout)
        // A sold-out chapter keeps the title and preview but cannot be bought from this button.
        mBuyButton.isClickable = false
    }

    override fun updateTheme(theme: Int) {
        // Only the reader_black theme counts as dark; every other theme gets the light colours.
        val isDarkTheme = (theme == R.xml.reader_black)
        h.b(chapterPayImageContainer, ThemeManager.getInstance().getColorInTheme(theme, 1))
        chapterTitleView.setTextColor(ThemeManager.getInstance().getColorInTheme(theme, 14))

        val stateListDrawable = StateListDrawable()
        val pressedDrawable = GradientDrawable().apply {
            cornerRadius = h.a(context, R.dimen.comic_page_loading_size_half).toFloat()
            setColor(if (isDarkTheme) ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_20_white) else ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_75_pure_black))
        }
        // The pressed state is added before the empty state set because StateListDrawable uses the
        // first entry that matches, and an empty set matches any state, so the reverse order would
        // never show the pressed colour.
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)

        val normalDrawable = GradientDrawable().apply {
            cornerRadius = h.a(context, R.dimen.comic_page_loading_size_half).toFloat()
            setColor(if (isDarkTheme) ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_10_white) else ContextCompat.getColor(context, com.tencent.calvaza.ui.R.color.config_color_50_pure_black))
        }
        stateListDrawable.addState(intArrayOf(), normalDrawable)

        loadingErrorView.setBackground(stateListDrawable)

        // Changing this field alone does not change what is shown; toggleState below applies it.
        mBgWhenLoading = if (isDarkTheme) {
            ContextCompat.getDrawable(context, R.drawable.comic_page_bg_dark)
        } else {
            ContextCompat.getDrawable(context, R.drawable.comic_page_bg)
        }

        // A view that is still loading gets the new backdrop right away, and a normal view keeps
        // no background.
        toggleState(mCurrentState)
    }

    /**
     * renderCommon sets LOADING, and the first page's bitmap callback sets NORMAL.
     */
    enum class State {
        NORMAL, LOADING,
    }
}
