/*
 * A view model that gathers a book's details from several services and publishes them through
 * LiveData. init reads the cached book and extra, posts them if the cached book has an id, and
 * then starts four loads: book info, shelf status, reading-related data and top reviews. The book,
 * bookExtra and bookRelated fields are shared, and postBookDetail combines the current values of
 * all three into each BookDetail it posts. Load failures become a sold-out flag or a one-shot
 * error event, and several streams drop their errors. bookId is lateinit, so init must run before
 * any other public method.
 */
package com.tencent.calvaza.bookDetail.model

import D3.f_2
import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData as v_2
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.model.BookRelated
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.renderkit.RenderListener
import com.tencent.calvaza.renderkit.RenderObservable
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.review.model.ReviewWithExtra
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.userservice.model.UserService
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import com.tencent.calvaza.viewModel.OnceHandledEvent
import retrofit2.HttpException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BookDetailViewModel(application: Application) : BaseViewModel(application), f_2 {
    /**
     * Null until init finds a cached book or loadBook delivers one.
     */
    private var book: Book? = null
    /**
     * Written in init and after each successful load, and only from inside this class.
     */
    var bookExtra: BookExtra? = null
        private set
    /**
     * Reading this before init sets it throws UninitializedPropertyAccessException.
     */
    lateinit var bookId: String
    /**
     * Holds the last reading-related result and goes into every BookDetail post.
     */
    private var bookRelated: BookRelated? = null

    private val _bookIsInShelfLiveData = v_2<Boolean>()
    val bookIsInShelfLiveData:LiveData<Boolean> = _bookIsInShelfLiveData
    
    private val _bookLiveData = v_2<BookDetail>()
    val bookLiveData:LiveData<BookDetail> = _bookLiveData

    private val _topRatingListLiveData = v_2<List<ReviewWithExtra>>()
    /**
     * Posted only for failures that are not HttpException.
     */
    private val _loadErrorLiveData = v_2<OnceHandledEvent<Boolean>>()

    val topRatingListLiveData:LiveData<List<ReviewWithExtra>> = _topRatingListLiveData

    fun getTopRatingList(): List<ReviewWithExtra>? {
        return _topRatingListLiveData.getValue()
    }

    /**
     * When book is null, each call returns a new Book, so changes made to that Book are not kept.
     */
    fun getBookNotNull(): Book = book ?: Book()
    /**
     * The JvmName keeps this getter from clashing with getBookNotNull() on the JVM.
     */
    val bookNotNull: Book @JvmName("bookNotNullProperty") get() = getBookNotNull()

    val loadErrorLiveData: LiveData<OnceHandledEvent<Boolean>> get() = _loadErrorLiveData
    val soldoutLiveData: LiveData<Boolean> get() = _soldoutLiveData
    /**
     * Declared after the getter that reads it, which works because the getter reads the field at
     * call time.
     */
    private val _soldoutLiveData = v_2<Boolean>()
    
    /**
     * Null books and books with blank authorVids pass straight through. Otherwise the lookup is
     * deferred until subscription, so it runs on the subscriber's scheduler.
     */
    private fun checkAuthorVids(book: Book?): Observable<Book?> {
        if (book == null) return Observable.just(book)
        val authorVids = book.authorVids
        if (authorVids.isNullOrBlank()) return Observable.just(book)
        
        return Observable.fromCallable { fetchFirstAuthorInfo(book) }
    }

    // Prefetches the user info of the first listed author.
    private fun fetchFirstAuthorInfo(book: Book): Book? {
        // Splits on commas and takes the first vid, so "a,b" gives "a".
        val firstAuthorVid = book.authorVids?.split(",")?.firstOrNull { it != null } ?: return book
        // The user-info request is subscribed with no handlers and is not awaited, and the book is
        // returned unchanged.
        WRKotlinService.of(UserService::class.java).getUserInfo(firstAuthorVid)?.subscribe()
        return book
    }

    private fun checkAuthorVidsFromResult(result: ObservableResult<Book>): Observable<Book?> {
        return checkAuthorVids(result.result)
    }

    private fun handleBookLoaded(bookId: String, book: Book?) {
        // A null result is ignored, so the book cached in init stays in place.
        if (book == null) {
            return
        }
        
        this.book = book
        // The extra is replaced only when the service returns one, and otherwise the previous
        // extra is kept.
        WRKotlinService.of(BookService::class.java).getBookExtra(bookId)?.let {
            bookExtra = it
        }
        postBookDetail()
    }

    private fun handleLoadBookError(bookId: String, e: Throwable) {
        // Other HTTP errors are only logged and post no load-error event.
        if (e is HttpException) {
            // -2533 marks the book as sold out
            if (e.errorCode == -2533) {
                // With no cached book, a placeholder that carries only the bookId is created so
                // the sold-out state can be saved.
                val book = this.book ?: Book().apply { this.bookId = bookId }
                book.soldout = BookHelper.BOOK_SOLD_OUT_TYPE_NORMAL
                _soldoutLiveData.postValue(true)
                WRKotlinService.of(BookService::class.java).saveBookAsync(book)
            }
        } else {
            _loadErrorLiveData.postValue(OnceHandledEvent(true))
        }
        WRLog.log(Log.ERROR, loggerTag, "loadBookInfo error", e)
    }

    private fun postBookDetail() {
        val book = this.book ?: return
        val bookId = book.bookId
        // An empty Book from getBookNotNull has no id, so it is never posted.
        if (bookId.isNullOrBlank()) {
            return
        }
        _bookLiveData.postValue(BookDetail(book, bookExtra, bookRelated))
    }

    /**
     * The sync result is ignored, and the related data is read whether or not the sync succeeded.
     */
    private fun fetchBookRelated(bookId: String, result: Boolean): BookRelated? {
        return WRKotlinService.of(ReadingStatService::class.java).getBookReadingRelated(bookId)
    }

    private fun applyBookRelated(related: BookRelated?) {
        // The post is skipped only when both the old and new values are null, so a change from
        // non-null to null still posts and clears the value.
        if (bookRelated == null && related == null) {
            return
        }
        
        bookRelated = related
        postBookDetail()
    }

    // When the book isn't found in the local shelf, sync the shelf first and query again.
    private fun checkShelfStatus(isInShelf: Boolean): Observable<Boolean> {
        // A true result is passed on directly, while false triggers a shelf sync followed by a
        // second query.
        return if (isInShelf) {
            Observable.just(isInShelf)
        } else {
            ServiceHolder.shelfService()
                .syncMyShelf(AccountManager.instance.currentLoginAccountVid, false)
                .flatMap { synced -> queryIsInMyShelf(synced) }
        }
    }

    private fun queryIsInMyShelf(isInShelf: Boolean): Observable<Boolean> {
        // The argument is unused, and the query runs by bookId after the sync.
        return ServiceHolder.shelfService().isBookInMyShelfAsync(bookId)
    }

    private fun postIsInShelf(isInShelf: Boolean?) {
        _bookIsInShelfLiveData.postValue(isInShelf)
    }

    fun fetchTopReview() {
        // The local DB read and the network sync are both given to RenderObservable, and render
        // receives each list it produces.
        val topReview = ServiceHolder.bookReviewListService().getBookTopReviewsFromDB(bookId, 100)
        val syncBookTopReviews = ServiceHolder.bookReviewListService().syncBookTopReviews(bookId, 100)

        val observable = RenderObservable(topReview, syncBookTopReviews)
        addSubscription(observable
            .fetch()
            .subscribeOn(WRSchedulers.background())
            .subscribe(object : RenderSubscriber<List<ReviewWithExtra>>() {
                init {
                    setRenderListener(object : RenderListener<List<ReviewWithExtra>?> {
                        override fun render(t: List<ReviewWithExtra>?) {
                            // A null list is skipped, so the list already shown stays.
                            t ?: return
                            WRLog.log(Log.DEBUG, loggerTag, "refreshTopReviews size:${t.size}")
                            _topRatingListLiveData.postValue(t)
                        }
                    })
                }
            }))
    }

    val isBookInShelf: Boolean
        get() = _bookIsInShelfLiveData.getValue() ?: false

    fun loadBook() {
        // The result is passed through the author prefetch. Success goes to handleBookLoaded and
        // errors go to handleLoadBookError. There is no observeOn, so the handlers use postValue.
        val subscription = WRKotlinService.of(BookService::class.java).loadBookInfo(bookId)
            .flatMap { result: ObservableResult<Book> -> checkAuthorVidsFromResult(result) }
            .subscribeOn(WRSchedulers.background())
            .subscribe(
                { book -> handleBookLoaded(bookId, book) },
                { e -> handleLoadBookError(bookId, e) }
            )
        addSubscription(subscription)
    }

    fun refreshBookRelated(bookId: String) {
        addSubscription(
            WRKotlinService.of(ReadingStatService::class.java)
            .syncBookReadingStat(bookId, 4)
            .map { result: Boolean -> fetchBookRelated(bookId, result) }
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Observable.empty())
            .subscribe { related -> applyBookRelated(related) }
        )
    }

    fun updateBookSecret(secret:Boolean) {
        // Changes only the in-memory book, without saving or reposting it.
        book?.secret = secret
    }

    fun updateIsInShelf() {
        // There is no subscribeOn here, and the empty error handler drops failures.
        val subscription = ServiceHolder.shelfService().isBookInMyShelfAsync(bookId)
            .flatMap { isInShelf -> checkShelfStatus(isInShelf) }
            .subscribe(
                { isInShelf -> postIsInShelf(isInShelf) },
                { }
            )
        addSubscription(subscription)
    }

    fun updateIsInShelfDirectly(isInShelf: Boolean) {
        // Sets the shelf state without querying the shelf service.
        _bookIsInShelfLiveData.postValue(isInShelf)
    }

    fun init(bookId:String) {
        this.bookId = bookId
        this.book = WRKotlinService.of(BookService::class.java).getBookById(Book.generateId(bookId))
        this.bookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
        // This is true only when the book is non-null and its id is non-empty.
        if (book?.bookId?.isNullOrEmpty() == false) {
            val checkAuthorVidsTask = checkAuthorVids(book)
            // The author prefetch for the cached book runs without waiting for a result, and its
            // errors are discarded.
            checkAuthorVidsTask.subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { _: Throwable? ->
                    Observable.empty<Book>()
                }
                .subscribe()
            postBookDetail()
        }
        // The cached detail is posted before these loads, so the remote results replace it later.
        loadBook()
        updateIsInShelf()
        refreshBookRelated(bookId)
        fetchTopReview()
    }
    
}
