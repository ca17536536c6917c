/*
 * Shows one bookstore topic as a rounded, shadowed vertical card with a cover image, the topic
 * title, up to three book titles and a formatted book count. render fills each part from a Topic
 * and loads the cover through ImageFetcher. When the original bitmap arrives, a blurred copy is
 * made on a background scheduler and replaces it on the main thread. The last blurred cover is
 * kept with its cover key, so a later render of the same cover skips the fetch. recycle cancels
 * pending fetches and clears the image.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.util.Pair
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.e_2
import com.tencent.moai.diamond.target.ImageViewTarget
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Topic
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.BlurHelper
import com.tencent.calvaza.ui.UIGlobal
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class BookStoreTopicItemView(context: Context) : QMUILinearLayout(context), Recyclable {
    private val mTopicImageView: ImageView by bindView(R.id.topic_image)
    /**
     * Cover key paired with its blurred bitmap. recycle leaves it set, so it survives view reuse
     * and serves the next render of the same cover.
     */
    internal var mBlurredBitmap: Pair<String, Bitmap>? = null
    private val mTopicTitleView: WRTextView by bindView(R.id.topic_title)
    private val mTopicBookCountView: WRTextView by bindView(R.id.topic_book_count)
    /**
     * Filled in init with exactly three views, in the order render matches them to the topic's
     * books.
     */
    private val mBookTitleViews: MutableList<WRTextView> = mutableListOf<WRTextView>()
    /**
     * Holds the cover fetch subscriptions so recycle can cancel them together.
     */
    private val mSubscription = CompositeSubscription()

    init {
        setRadiusAndShadow(resources.getDimensionPixelSize(R.dimen.common_card_radius), e_2.a(getContext(), UIGlobal.sShadowElevation), UIGlobal.sShadowAlpha)
        setBorderColor(androidx.core.content.a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_separator))
        setBackgroundColor(-1)
        orientation = LinearLayout.VERTICAL

        // Attaching to this layout puts the inflated children directly inside it, which lets the
        // findViewById calls below and the bindView properties find them.
        LayoutInflater.from(getContext()).inflate(R.layout.bookstore_topic_book_item, this, true)

        mBookTitleViews.add(findViewById<View>(R.id.topic_book_title0) as WRTextView)
        mBookTitleViews.add(findViewById<View>(R.id.topic_book_title1) as WRTextView)
        mBookTitleViews.add(findViewById<View>(R.id.topic_book_title2) as WRTextView)
    }

    override fun recycle() {
        mSubscription.clear()
        mTopicImageView.setImageBitmap(null)
    }

    fun render(topic: Topic?, imageFetcher: ImageFetcher) {
        // A null topic leaves the card exactly as the previous render left it.
        topic?.also { t ->
            val blurredBitmap = mBlurredBitmap
            // A cached bitmap is reused only when its key equals this topic's cover; any other
            // cover falls through to a fresh fetch.
            if (blurredBitmap != null && blurredBitmap.first == t.cover && blurredBitmap.second != null) {
                mTopicImageView.setImageBitmap(blurredBitmap.second)
            } else {
                mSubscription.add(imageFetcher.getOriginal(t.cover,
                        object : ImageViewTarget(mTopicImageView) {
                            override fun renderBitmap(imageView: ImageView, bitmap: Bitmap) {
                                // The unblurred original is shown first, then swapped for the
                                // blurred copy once it is ready.
                                super.renderBitmap(imageView, bitmap)
                                // blur off the main thread, then cache and show the result
                                Observable.fromCallable { blurBitmap(this, bitmap) }
                                        .subscribeOn(WRSchedulers.background())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({
                                            mBlurredBitmap = Pair(t.cover, it)
                                            mTopicImageView.setImageBitmap(it)
                                        }, { })
                            }
                        }))
            }
            mTopicTitleView.setText(t.title)
            // A null book list leaves the titles from the previous render in place.
            t.books?.also { books ->
                val size = mBookTitleViews.size
                for (i in 0 until size) {
                    // With two books, views 0 and 1 get titles and view 2 is cleared; a fourth
                    // book or any later one is never shown.
                    if (i < books.size) {
                        val book = books[i]
                        mBookTitleViews[i].setText(book.title)
                    } else {
                        mBookTitleViews[i].text = null
                    }
                }
            }
            // totalCount is inserted into the category_book_count format string.
            val format = String.format(resources.getString(R.string.category_book_count), t.totalCount)
            mTopicBookCountView.text = format
        }
    }

    /**
     * The cover blurred for the card's background, made with the target's image view context (the
     * caller runs it off the main thread).
     */
    @Suppress("UNUSED_PARAMETER")
    private fun blurBitmap(target: ImageViewTarget, bitmap: Bitmap): Bitmap =
            BlurHelper.blurDefault(context, bitmap, TOPIC_COVER_BLUR_RADIUS)

    companion object {
        val TAG = BookStoreTopicItemView::class.java.simpleName

        /** The strongest blur RenderScript allows, so the cover only tints the card. */
        private const val TOPIC_COVER_BLUR_RADIUS = 25f
    }
}
