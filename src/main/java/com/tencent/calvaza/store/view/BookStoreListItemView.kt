/*
 * A bookstore list row that shows a book cover on the left and, on the right, three text lines
 * plus an optional reading or listening count badge. The constructor inflates the row layout
 * inside a FrameLayout and stores its child views in lateinit fields, so every render call depends
 * on construction having finished. Two entry points, renderGuessYouLikeBook and renderInCategory,
 * fill those views from a BookIntegration. Both fall back to renderError on a null book and load
 * the cover through renderCover, which shares mSubscription with recycle. For lecture books a
 * cover click hands this view to onLectureListenClick, and the playback callbacks then change the
 * cover's center icon according to which render call ran last.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.model.BookIntegration
import com.tencent.calvaza.ui.AudioPlayUIAction
import com.tencent.calvaza.ui.BookCoverView
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil

import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.include

import rx.subscriptions.CompositeSubscription

open class BookStoreListItemView : _WRLinearLayout, Recyclable, AudioPlayUIAction {
    /**
     * Set by the owner and called with this view when a lecture book's cover is clicked; while it
     * is null, the click does nothing.
     */
    var onLectureListenClick: ((item: AudioPlayUi) -> Unit)? = null
    protected lateinit var mBookItemGroup: ViewGroup
    /**
     * Holds the cover image loads; renderCover clears it before each new load, and recycle clears
     * it too.
     */
    protected val mSubscription = CompositeSubscription()

    /**
     * Passing true limits line1 to one line and line3 to two; passing false swaps those limits.
     * Both render methods pass true.
     */
    protected fun setLine1Or3MultiLine(multiLine: Boolean) {
        if (multiLine) {
            mLine1TextView.maxLines = 1
            mLine3TextView.maxLines = 2
        } else {
            mLine1TextView.maxLines = 2
            mLine3TextView.maxLines = 1
        }
    }

    protected lateinit var mBookCoverView: BookCoverView

    /**
     * Set by the last render call: true after renderGuessYouLikeBook and false after
     * renderInCategory. The playback callbacks turn it into the second showCenterIcon argument, 0
     * when true and 1 when false.
     */
    private var isCoverIconSmall: Boolean = false

    protected lateinit var mRightContainer: View
    protected lateinit var mLine1TextView: WRTextView
    protected lateinit var mLine2TextView: WRTextView
    protected lateinit var mLine3TextView: TextView
    protected lateinit var mListenOrReadTv: TextView

    override var mAudioId: String = ""

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Turning off clipping lets child views draw beyond their own bounds and into the padding.
        clipChildren = false
        clipToPadding = false

        // The FrameLayout is added to this LinearLayout first, and insertBefore runs before the
        // item layout is included, so views added by a subclass come earlier in the child order.
        val container = frameLayout {
            insertBefore(this)
            // Every lateinit view field is assigned inside this include block, so all of them are
            // set once the constructor returns.
            this@BookStoreListItemView.mBookItemGroup = include<ViewGroup>(R.layout.bookstore_book_list_item) {
                val padding_vertical = h.a(this.context, R.dimen.bookstore_bookItem_padding_vertical)
                val padding_horizontal = resources
                        .getDimensionPixelSize(R.dimen.bookstore_horizontal_padding)
                // The same vertical padding goes on top and bottom, and the same horizontal
                // padding on left and right.
                setPadding(padding_horizontal, padding_vertical, padding_horizontal, padding_vertical)
                setBackgroundResource(R.drawable.eink_s_bookstore_list_divider_bg_color)

                this@BookStoreListItemView.mBookCoverView =
                        findViewById(R.id.book_list_base_book_cover)
                mBookCoverView.setCoverSize(Covers.Size.Small)

                this@BookStoreListItemView.mRightContainer =
                        findViewById(R.id.bookstore_booklist_right)
                this@BookStoreListItemView.mLine1TextView =
                        findViewById(R.id.bookstore_booklist_line1)
                this@BookStoreListItemView.mLine2TextView =
                        findViewById(R.id.bookstore_booklist_line2)
                this@BookStoreListItemView.mLine3TextView =
                        findViewById(R.id.bookstore_booklist_line3)
                this@BookStoreListItemView.mListenOrReadTv = findViewById(R.id.listen_or_read)
                // rounded background for the reading/listening count
                mListenOrReadTv.background = com.qmuiteam.qmui.widget.roundwidget.a().apply {
                    a(true)
                    a(ColorStateList.valueOf(androidx.core.content.a.a(context, R.color.bookListItem_readingListeningCount_bg)))
                }
            }
        }

        (container as FrameLayout).layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * This hook does nothing here. It runs from the base constructor, before a subclass's own
     * property initializers have run.
     */
    open fun insertBefore(viewGroup: FrameLayout) {}

    open fun renderGuessYouLikeBook(book: BookIntegration?, imageFetcher: ImageFetcher) {
        // Puts a reused row that had been shifted sideways back in place.
        translationX = 0f
        if (book == null) {
            renderError()
            return
        }

        mListenOrReadTv.visibility = View.GONE
        mLine1TextView.text = book.title
        // Selects the small center icon variant for the playback callbacks below.
        isCoverIconSmall = true
        renderCover(book, imageFetcher)

        setLine1Or3MultiLine(true)
        // line2/line3
        if (book.isLectureBook) {
            val lectureInfo = book.bookLectureExtra?.lectureInfo
            // With no lecture info, both lines are cleared and the method returns before the cover
            // click setup below.
            if (lectureInfo == null) {
                mLine2TextView.text = null
                mLine3TextView.text = null
                return
            }
            // The name and title are joined with a full-width colon, dropping empty parts: name N
            // with title T gives "N：T", a missing name gives "T" alone, and a missing name and
            // title give an empty string.
            mLine2TextView.text = listOf(lectureInfo.user?.name ?: "", lectureInfo.title ?: "").filter { it.isNotEmpty() }.joinToString("：")
            mLine3TextView.text = lectureInfo.reason
        } else {
            mLine2TextView.text = book.author?.trim()
            mLine3TextView.text = book.bookExtra?.reason
        }

        //lecture book's listen button
        if (book.isLectureBook) {
            // Setting a listener also makes the cover clickable. The else branch switches that off
            // again, so a reused row does not keep a lecture book's handler active.
            mBookCoverView.setOnClickListener {
                onLectureListenClick?.invoke(this@BookStoreListItemView)
            }
        } else {
            mBookCoverView.isClickable = false
        }
    }

    private fun renderError() {
        // The error is logged, the cover gets the default placeholder drawable, and all three
        // lines are cleared.
        WRLog.log(Log.ERROR, TAG, "renderInBookStore fail: book==null")
        mBookCoverView.setBookCover(Drawables.cover())
        mLine1TextView.text = null
        mLine2TextView.text = null
        mLine3TextView.text = null
    }

    private fun renderCover(book: BookIntegration?, imageFetcher: ImageFetcher) {
        if (book == null) {
            mBookCoverView.setBookCover(Drawables.cover())
            mBookCoverView.showPresellIcon(false, false)
            mBookCoverView.showCenterIcon(0)
        } else {
            // Clearing unsubscribes the previous book's load, so a late result cannot overwrite
            // the cover of the book now bound to this reused row.
            mSubscription.clear()
            mBookCoverView.renderArticleOrNormalCover(book, imageFetcher, mSubscription)

            mBookCoverView.showPresellIcon(BookHelper.isPreSell(book), false)
            // This runs after the cover load has started, so anything it sets on the cover comes
            // last.
            BookHelper.renderStoreBookCover(book, mBookCoverView)
        }
    }

    /**
     * 渲染显示 含有标签类型的类型显示页面
     */
    fun renderInCategory(book: BookIntegration?, authorLimit: Int, authorFlag: Int, showCount: Boolean, imageFetcher: ImageFetcher) {

        if (book == null) {
            renderError()
            return
        }

        // Selects the large center icon variant for the playback callbacks.
        isCoverIconSmall = false
        // cover
        renderCover(book, imageFetcher)

        // line1/line2/line3
        mLine1TextView.text = book.title
        setLine1Or3MultiLine(true)

        // Middle ellipsis keeps both the start and the end of a long author string visible.
        mLine2TextView.ellipsize = TextUtils.TruncateAt.MIDDLE
        mLine2TextView.text = BookHelper.buildStoreAuthorStr(book, authorLimit, authorFlag)

        // line3
        val introValue = BookHelper.getBookIntroInBookList(book)
        mLine3TextView.text = introValue

        // Lecture books show their listening count and other books their reading count. A missing
        // extra counts as 0, which showRightTopCountView hides.
        if (showCount) {
            if (book.isLectureBook) {
                showRightTopCountView(true, book.bookLectureExtra?.lectureInfo?.listening
                        ?: 0, R.drawable.icon_book_information_listening)
            } else {
                showRightTopCountView(true, book.bookExtra?.reading
                        ?: 0, R.drawable.icon_book_information_reading)
            }
        } else {
            mListenOrReadTv.visibility = View.GONE
        }


        //read lecture book
        if (book.isLectureBook) {
            mBookCoverView.setOnClickListener {
                onLectureListenClick?.invoke(this@BookStoreListItemView)
            }
        } else {
            mBookCoverView.isClickable = false
        }

    }

    /**
     * The cover's existing LayoutParams are changed in place and the right container gets a new
     * top padding, keeping its other paddings. No layout request is made here.
     */
    fun setInCategory() {
        val coverLayoutParams = mBookCoverView.layoutParams
        coverLayoutParams.width = resources.getDimensionPixelSize(R.dimen.book_cover_width_in_bookstore_category)
        coverLayoutParams.height = resources.getDimensionPixelSize(R.dimen.book_cover_height_in_bookstore_category)

        mRightContainer.setPadding(mRightContainer.paddingLeft,
                resources.getDimensionPixelSize(R.dimen.book_list_item_rightContainer_paddingTop),
                mRightContainer.paddingRight,
                mRightContainer.paddingBottom)
    }

    /**
     * The badge is shown only when show is true and count is positive, so a count of 0 hides it.
     * The count is formatted by WRUIUtil.formatNumberToTenThousand and combined with the icon
     * drawable into the text.
     */
    private fun showRightTopCountView(show: Boolean, count: Int, drawableId: Int) {

        if (show && count > 0) {
            val drawable = f_2.a(context, drawableId)
            mListenOrReadTv.text = h.a(true, e_2.a(2), WRUIUtil.formatNumberToTenThousand(count), drawable)
            mListenOrReadTv.visibility = View.VISIBLE
        } else {
            mListenOrReadTv.visibility = View.GONE
        }
    }

    /**
     * The playback callbacks ignore key and only change the cover's center icon, sized by
     * isCoverIconSmall.
     */
    override fun start(key: Int) {
        mBookCoverView.showCenterIcon(2, if (isCoverIconSmall) 0 else 1)
    }

    override fun stop() {
        mBookCoverView.showCenterIcon(1, if (isCoverIconSmall) 0 else 1)
    }

    override fun onPaused(key: Int) {
        mBookCoverView.showCenterIcon(1, if (isCoverIconSmall) 0 else 1)
    }

    override fun loading(key: Int) {
        mBookCoverView.showCenterIcon(3, if (isCoverIconSmall) 0 else 1)
    }

    /**
     * CompositeSubscription.clear leaves the container usable, so the row can be bound again after
     * recycling.
     */
    override fun recycle() {
        mSubscription.clear()
        mBookCoverView.recycle()
    }

    companion object {
        /**
         * Used as the log tag in renderError.
         */
        private val TAG = BookStoreListItemView::class.java.simpleName
    }
}
