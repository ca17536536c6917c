/*
 * Builds one book row by inflating a fixed layout into this RelativeLayout, looking up the cover,
 * title, author, rating and intro views, and filling them from a Book. render first clears any Rx
 * subscriptions bound for the previous book, then draws the cover, then the text fields. recycle
 * clears the same subscriptions and recycles the cover. Subclasses add their own views in
 * initViews, which runs once at the end of construction after every view field is set, and bind Rx
 * streams through bindObservable so those streams end on the next render or recycle.
 */
package com.tencent.calvaza.ui.booklistitem

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.bookcover.BookCoverView
import com.tencent.calvaza.ui.rating.RateScoreView

import org.jetbrains.anko.dimen
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding

import rx.Observable
import rx.Subscriber
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

open class BookListBaseItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), Recyclable {

    /**
     * Collects subscriptions made by bindObservable; clear() unsubscribes them but leaves the
     * composite usable, so the row can be rendered again after recycle.
     */
    protected val mSubscription = CompositeSubscription()

    protected val mInfoWrap: LinearLayout
    protected val mBookCoverView: BookCoverView
    protected val mBookTitleView: WRTextView
    protected val mBookAuthorContainer: ViewGroup
    protected val mBookAuthorView: WRTextView
    protected val mRateScoreView: RateScoreView
    /**
     * Stays null until inflateIntroTextViewIfNeed inflates the stub; after that it holds the
     * inflated view for every later render.
     */
    var mBookIntroView: WRTextView? = null
    protected val mBookIntroViewStub: ViewStub

    /**
     * Runs from the base init block, which executes before a subclass's own property initializers,
     * so an override must not rely on fields the subclass initializes in its class body.
     */
    protected open fun initViews() = Unit

    init {
        clipChildren = false
        clipToPadding = false
        // Inflation has to come before the findViewById calls below, which look up views from this
        // layout attached to the row.
        LayoutInflater.from(context).inflate(getLayoutRes(), this, true)

        horizontalPadding = context.dimen(com.tencent.qbar.R.dimen.home_tab_horizontal_padding)
        verticalPadding = context.dimen(R.dimen.bookstore_bookItem_padding_vertical)

        setBackgroundResource(R.drawable.eink_s_bookstore_list_divider_bg_color)

        mInfoWrap = findViewById(R.id.book_list_base_book_info_wrapper)
        mBookCoverView = findViewById(R.id.book_list_base_book_cover)
        mBookTitleView = findViewById(R.id.book_list_base_book_title)
        mBookAuthorContainer = findViewById(R.id.book_list_base_book_author_container)
        mBookAuthorView = findViewById(R.id.book_list_base_book_author)
        mRateScoreView = findViewById(R.id.book_list_base_book_rate)
        mRateScoreView.setBoldFont(false)
        mBookIntroViewStub = findViewById(R.id.book_list_base_book_intro_viewStub)

        initViews()
    }

    protected fun getLayoutRes(): Int = R.layout.book_list_item_base_content

    protected fun <T> bindObservable(observable: Observable<T>, subscriber: Subscriber<T>?) {
        mSubscription.add(observable.subscribe(subscriber))
    }

    protected fun <T> bindObservable(observable: Observable<T>, onNext: Action1<T>?) {
        mSubscription.add(observable.subscribe(onNext))
    }

    override fun recycle() {
        mSubscription.clear()
        mBookCoverView.recycle()
    }

    /* renderViewsExceptCover()方法渲染控件  */
    fun render(book: Book) {
        // Ends streams bound for the previously shown book so their late results cannot reach this
        // reused row.
        mSubscription.clear()
        mBookCoverView.renderCover(book)
        renderViewsExceptCover(book)
    }

    protected fun renderViewsExceptCover(book: Book) {
        mBookTitleView.text = book.title
        mBookAuthorView.text = book.author?.trim()
        mRateScoreView.render(book, null, true)
        // The intro text is computed before the stub is inflated, and the text is set only after
        // inflation guarantees the view exists.
        val bookIntro = BookHelper.getBookIntroInBookList(book)
        inflateIntroTextViewIfNeed()
        mBookIntroView?.text = bookIntro
    }

    /**
     * A ViewStub can only be inflated once, so the null check keeps repeated renders from
     * inflating it a second time.
     */
    open fun inflateIntroTextViewIfNeed() {
        if (mBookIntroView == null) {
            mBookIntroView = mBookIntroViewStub.inflate() as WRTextView
        }
    }

    /**
     * Moves the info column from top-aligned to vertically centred: addRule with 0 removes the
     * top-align rule, and reassigning layoutParams makes the row lay out again.
     */
    fun setIntroVerticalCenter() {
        val infoLp = mInfoWrap.layoutParams as LayoutParams
        infoLp.topMargin = 0
        infoLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
        infoLp.addRule(RelativeLayout.CENTER_VERTICAL, TRUE)
        mInfoWrap.layoutParams = infoLp
    }
}
