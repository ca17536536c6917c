/*
 * Drives a playback page for the articles (reviews) of one book. It loads the book, picks the
 * review to play, gives the review list to an audio iterator that turns article text into playable
 * items, and renders the player and cover through the lecture view. start() does the loading on a
 * background thread and settles constructorData.shouldPlayReviewId, taking the first local
 * chapter's review when it is empty. It then either renders the cached reviews through updatePage
 * or asks the view model to load them. The shared state is constructorData, the reviews list and
 * mpAudioIterator; the iterator may be the one already held by AudioPlayService. Player state
 * changes and onResume move the page to whatever review that shared iterator is playing.
 */
package com.tencent.calvaza.lecture

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.calvaza.WRPageManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.bookDetail.fragment.MpBookDetailFragment
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragmentPresenter
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.home.storyFeed.fragment.StoryDetailMpFragment
import com.tencent.calvaza.lecture.audio.MpLectureAudioIterator
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.lecture.model.BookLectureViewModel
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.mp.model.TTSMpBagMaker
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.model.InfiniteResult
import com.tencent.calvaza.pay.model.PayOperationHandler
import com.tencent.calvaza.reader.container.readerLayout.MpSharePresenter
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.mp.model.MPListService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import org.jetbrains.anko.info

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class MpLecturePresenter(lectureView: BookLectureContract.View, fragmentPresenter: BaseFragmentPresenter,
                         reviewViewModel: BookLectureViewModel,
                         shareOperaton: (review: ReviewWithExtra, view: View, str: String) -> Unit,
                         constructorData: LectureConstructorData)
    : BaseLecturePresenter(lectureView, fragmentPresenter, reviewViewModel, shareOperaton, constructorData),
        MpSharePresenter {

    private val TAG = MpLecturePresenter::class.java.simpleName
    /**
     * Evaluated once, when the presenter is built; later changes of the current review do not
     * update this value.
     */
    override var shareReviewId = shareReview?.reviewId ?: ""
    /**
     * Writes through to the view model only when the value really changes. For example, false to
     * true posts true, and true to true posts nothing. Setting null stores null but posts nothing.
     */
    override var mpArticleSaved: Boolean? = null
        set(value) {
            if (field != value) {
                field = value
                value?.let {
                    reviewViewModel.postArticleSavedData(it) // 回写请求
                }
            }
        }

    override var currentReviewWithExtra: ReviewWithExtra? = null
        set(value) {
            field = value
            mpAudioIterator!!.apply {
                if (curReviewId.isEmpty()) {
                    curReviewId = currentReviewWithExtra?.reviewId ?: ""
                }
            }
        }

    /**
     * Either adopts the iterator already held by AudioPlayService or keeps or creates this
     * presenter's own iterator. It then makes sure the text for reviewId is loaded and binds the
     * iterator to the play context.
     */
    private fun initAudioIterator(reviewId: String) {
        val curAudioIter = AudioPlayService.getCurAudioIter()

        // The global iterator is reused only if it is an MpLectureAudioIterator that covers
        // reviewId. Otherwise a private iterator is created once and kept on later calls.
        if (curAudioIter !is MpLectureAudioIterator || !curAudioIter.isRelatedReviews(reviewId)) {
            if (mpAudioIterator == null) {
                mpAudioIterator = MpLectureAudioIterator(context, "lecture", object : MpLectureAudioIterator.ActionListener {
                    override fun onTextLoaded(reviewId: String, texts: MutableList<TTSMpBagMaker.TTSText>) {
                        // Text loads for any review other than the current one are ignored, so a
                        // late callback cannot repaint the player for a review the user has left.
                        if (reviewId == currentReviewWithExtra?.reviewId) {
                            var elapsed = 0
                            // A value of -1 in page or posInChar means no position was requested.
                            // Example: with page 2, texts[2].startPos 340 and posInChar 15, length
                            // is 355. That character count is passed to the seek, and it is
                            // converted to elapsed time at the current speed for display.
                            if (constructorData.page != -1 && constructorData.posInChar != -1) {
                                val position = texts.getOrNull(constructorData.page)?.startPos ?: 0
                                val length = position + constructorData.posInChar
                                elapsed = worldToTime(length, TTSSetting.getInstance().speed, false)

                                WRLog.log(Log.DEBUG, TAG, "fore ahead to index: ${constructorData.page} posInIndex: ${constructorData.posInChar} length: $length" +
                                        " progress: $elapsed")
                                mpAudioIterator?.setSeekElapsed(length)
                                // The request is cleared after the seek so the jump happens only
                                // once and a later text load does not repeat it.
                                constructorData.apply {
                                    page = -1
                                    posInChar = -1
                                }
                            }
                            // Elapsed stays 0 when no seek was requested, so the controller then
                            // starts at the beginning.
                            lectureView.renderPlayController(currentReviewWithExtra!!, mAudioPlayContext, elapsed, audioDuration)
                            if (constructorData.autoPlay) {
                                mpAudioIterator?.currentAudioItem?.let { mAudioPlayContext.play(it, audioPlayUI) }
                            }
                        }
                    }
                })
            }
        } else {
            // Adopting the playing iterator keeps the current playback going instead of building a
            // second one.
            mpAudioIterator = (curAudioIter as MpLectureAudioIterator)
            // The same seek arithmetic as in onTextLoaded, but only when that iterator is already
            // on this review. It shows the current-read view instead of re-rendering the
            // controller.
            if (mpAudioIterator!!.curReviewId == reviewId && constructorData.page != -1 && constructorData.posInChar != -1) {
                val startPos = mpAudioIterator?.getAudioInfo(reviewId)
                        ?.texts?.getOrNull(constructorData.page)?.startPos
                val length = (startPos ?: 0) + constructorData.posInChar
                mpAudioIterator?.setSeekElapsed(length)
                constructorData.apply {
                    page = -1
                    posInChar = -1
                }
                lectureView.renderMpCurrentRead()
                lectureView.displayCurrentReadView(true)
            }
        }
        // Text is loaded only when the iterator is not already on this review, so the review being
        // played is not reloaded.
        if (mpAudioIterator?.curReviewId != reviewId) {
            mpAudioIterator?.loadReviewText(reviewId)
        }
        mAudioPlayContext.iterable = mpAudioIterator
    }

    /**
     * Replaced as a whole by setReviews. start() and getListData() use its emptiness to choose
     * between loading and rendering.
     */
    private var reviews = mutableListOf<ReviewWithExtra>()

    /**
     * The list is stored at once, so callers see it immediately. Iterator setup is posted to the
     * main thread because it touches the view, and it reads currentReviewWithExtra at the moment
     * the posted block runs.
     */
    private fun setReviews(reviews1: MutableList<ReviewWithExtra>) {
        reviews = reviews1
        runOnMainThread({
            val reviewId = currentReviewWithExtra?.reviewId ?: ""
            initAudioIterator(reviewId)
            mpAudioIterator!!.reviewList = reviews1
        }, 0)
    }

    override fun doAfterAutoBuyFreeReviews() {
    }

    override fun setShareFrag(frag: Int) {
    }

    /**
     * The book argument is not used; this opens the rich detail page of the current review.
     */
    override fun goToBookDetail(book: Book?) {
        currentReviewWithExtra?.let {
            startFragment(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(it)))
        }
    }

    /**
     * After the share items from MpSharePresenter, one item is added whose icon and label switch
     * on book.secret. Nothing is added until shareBook can be read.
     */
    override fun addExtraItem(context: Context, builder: QMUIBottomSheet.BottomGridSheetBuilder) {
        super<MpSharePresenter>.addExtraItem(context, builder)

        val book = shareBook
        if (book != null) {
            val str = if (book.secret) {
                context.resources.getString(R.string.reader_secret_remove)
            } else {
                context.resources.getString(R.string.reader_secret)
            }
            builder.addItem(if (book.secret) R.drawable.icon_more_operation_secret_remove else R.drawable.icon_more_operation_secret, str, 0)
        }
    }

    /**
     * Items are matched by their tag text. Either secret label toggles secrecy on the book, and
     * any other item is passed to shareOperaton with its tag. The base handler runs first for
     * every item.
     */
    override fun onSheetItemClick(context: Context, itemView: View) {
        super<MpSharePresenter>.onSheetItemClick(context, itemView)

        val itemTitle = itemView.tag as String
        if (((itemTitle == context.resources.getString(R.string.reader_secret)) ||
                (itemTitle == context.resources.getString(R.string.reader_secret_remove)))) {
            secretBook(shareBook)
        } else {
            currentReviewWithExtra?.let { shareOperaton(it, itemView, itemView.tag as? String ?: "") }
        }
    }

    override fun bindReviewModel(reviewId: String) {
        super.bindReviewModel(reviewId)
        // Saved-article info is synced only when the bound id is the current review's.
        currentReviewWithExtra?.let {
            if (it.reviewId == reviewId) {
                reviewViewModel.syncMpArticleSavedInfo(it)
            }
        }
    }

    override fun goToBookReading() {
        currentReviewWithExtra?.let {
            val fragment = WRPageManager.shareInstance().getFragment(2)
            // If the fragment the page manager returns for that slot already shows this review,
            // the page pops back to it instead of pushing a duplicate.
            if (fragment is StoryDetailMpFragment && fragment.constructorData.reviewId == it.reviewId) {
                popBackStack()
            } else {
                startFragment(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(it)))
            }
        }
    }

    /**
     * Loads the book and resolves the target review in the background, then renders on the main
     * thread. Shelf state, user info and the other sections load in parallel.
     */
    override fun start() {
        val bookObservable = WRKotlinService.of(BookService::class.java).getBookInfo(bookId)

        loadRelatedUserInfo()
        refreshShelfInfo()

        bookObservable
                .flatMap<Boolean> { book ->
                    mBook = book
                    mBookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
                    // The network-type report is sent only for books that are on the market.
                    if (BookHelper.isOnMarket(book)) {
                        if (NetworkUtil.isWifiConnected()) {
                            OsslogCollect.logReport(OsslogDefine.TTS.TTS_Speak_Wifi)
                        } else {
                            OsslogCollect.logReport(OsslogDefine.TTS.TTS_Speak_Mobile)
                        }

                    }
                    WRLog.log(Log.DEBUG, TAG, "constructorData data: $constructorData")
                    val curAudioIterator = AudioPlayService.getCurAudioIter()
                    // The target review is already covered by the globally playing iterator and
                    // this presenter has none yet. The presenter takes over that iterator and its
                    // list, so reviews is non-empty by the time the subscriber runs and the page
                    // renders without a reload.
                    val b: Observable<Boolean> = if (constructorData.shouldPlayReviewId.isNotEmpty() && mpAudioIterator == null &&
                            curAudioIterator is MpLectureAudioIterator && curAudioIterator.isRelatedReviews(constructorData.shouldPlayReviewId)) {
                        WRLog.log(Log.DEBUG, TAG, "shouldPlayReview has origin iterator : $constructorData")
                        mpAudioIterator = curAudioIterator
                        setReviews(curAudioIterator.reviewList)
                        Observable.just(true)
                    } else if (constructorData.userVid.isNullOrBlank() && constructorData.shouldPlayReviewId.isNullOrBlank()) {
                        WRLog.log(Log.DEBUG, TAG, "try to show lecture")
                        Observable.just(true)
                    } else {
                        WRLog.log(Log.DEBUG, TAG, "shouldPlayReview: from normal way reviewId: ${constructorData.shouldPlayReviewId}" +
                                " userVid: ${constructorData.userVid}")
                        Observable.just(true)
                    }
                    b
                }.flatMap { shouldPlay ->
                    this.mShouldPlayReview = shouldPlay
                    OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show)
                    OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show_Lecture)
                    // When no review is targeted but a book id is known, the first locally stored
                    // chapter supplies the review id. An empty chapter list leaves the target as
                    // "".
                    if (constructorData.shouldPlayReviewId.isEmpty() && constructorData.bookId.isNotEmpty()) {
                        val listObservable = Observable.fromCallable {
                            WRKotlinService.of(MPListService::class.java).getLocalMpChaptersByBookId(constructorData.bookId)
                        }
                        listObservable.flatMap { chapters ->
                            constructorData.shouldPlayReviewId = chapters.firstOrNull()?.reviewId ?: ""
                            Observable.just(constructorData.shouldPlayReviewId)
                        }
                    } else {
                        Observable.just(constructorData.shouldPlayReviewId)
                    }
                }.subscribeOn(WRSchedulers.background())
                .compose(fragment.bindToLifecycle<Any>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Cached reviews are rendered directly; otherwise the view model is asked to
                    // load reviews for the resolved target id.
                    if (reviews.size > 0){
                        updatePage(reviews)
                    }else {
                        reviewViewModel.loadReviews(constructorData.shouldPlayReviewId)
                    }
                }, { throwable ->
                    WRLog.log(Log.ERROR, TAG, "loadLectureData Failed ", throwable)
                    onLoadError()
                })
        // These calls run right after subscribing and do not wait for the chain above to finish.
        loadRecommendLectureList(false, false)
        loadInviteLockInfo()
        syncBookInfo()
    }

    /**
     * 点击切到别的书或者别的课程
     */
    override fun switchToReview(bookId: String?, review: ReviewWithExtra, autoPlay: Boolean) {
        // A null bookId keeps the current book. The constructor data is reset and then refilled,
        // so state from the previous review is not carried into the new start().
        val targetBookId = bookId ?: constructorData.bookId
        constructorData.apply {
            reset()
            this.bookId = targetBookId
            shouldPlayReviewId = review.reviewId
            userVid = review.author?.userVid ?: ""
            this.autoPlay = autoPlay
            from = BookLectureFrom.LectureFragmentItSelf
        }
        // Assigned before start() so the iterator setup and the id checks see the new review.
        currentReviewWithExtra = review
        start()
    }


    /**
     * The current review is chosen by matching shouldPlayReviewId in the new list. Example: with
     * the list [a, b] and target b, b becomes current and the page renders. If there is no match,
     * the load is treated as failed.
     */
    fun updatePage(list: List<ReviewWithExtra>) {
        setReviews(list.toMutableList())
        lectureView.setReviews(this, reviews)
        currentReviewWithExtra = reviews.find { it.reviewId == constructorData.shouldPlayReviewId }
        if (currentReviewWithExtra != null) {
            lectureView.hideLoading()
            lectureView.displaySpeedImageButton(true)
            lectureView.enableShareImageButton(true)
            lectureView.addPlayLisListener()
            lectureView.bindTimeOff()
            updatePageView(currentReviewWithExtra!!)
            // The type button is hidden for books that BookHelper reports as outer books.
            lectureView.displayTypeButton(!BookHelper.isOuterBook(mBook, null))
        } else {
            WRLog.log(Log.ERROR, TAG, "currentReviewWithExtra is empty ")
            onLoadError()
        }
    }

    override fun shareToOther(text: String) {
        super<MpSharePresenter>.shareToOther(text)
    }

    override fun updatePageView(review: ReviewWithExtra, hasMore: Boolean) {
        // The displayed review becomes the target, so later reloads and getListData ask for this
        // review.
        constructorData.shouldPlayReviewId = review.reviewId
        bindReviewModel(constructorData.shouldPlayReviewId)
        val audioIterator = mpAudioIterator
        if (audioIterator != null) {
            // The cover comes from the iterator when one exists; otherwise the book's own cover is
            // used. Both paths require mBook to be loaded.
            lectureView.renderBookCoverView(mBook!!, audioIterator.getMpCover(review))
        } else {
            lectureView.renderBookCoverView(mBook!!)
        }
        lectureView.renderLecturerToggleView(null, "")
        lectureView.toggleReviewSection(false)
        lectureView.renderTypeButtonView(true)
        // The last argument is true only when more than one entry is held in vidRankMap.
        lectureView.renderBookCoverInfoTextView(mBook!!, review, vidRankMap.size > 1)
        val setting = ReaderSQLiteStorage.sharedInstance()!!.setting
        lectureView.updateSpeedSettingView(setting.baiduReadingSpeed.toFloat(), true)
        // The controller is rendered at elapsed 0; onTextLoaded re-renders it with the seek
        // position once text arrives.
        lectureView.renderPlayController(review, mAudioPlayContext, 0, audioDuration)
        lectureView.renderBuyInfoButton(review)
        lectureView.hideLectureShareTips()
        // With autoplay on, the current audio is stopped first. The review is then played only if
        // the iterator already holds an item for it, and curReviewId is moved to this review so
        // the next text load is skipped.
        if (constructorData.autoPlay) {
            mAudioPlayContext.stopCurrentAudio()
            mpAudioIterator?.getAudioItem(review.reviewId)?.let {
                mpAudioIterator?.curReviewId = review.reviewId
                mAudioPlayContext.play(it, audioPlayUI)
            }
        }
    }

    override val audioDuration: Int get() {
        // Gives -1 when there is no iterator or no current item.
        return mpAudioIterator?.currentAudioItem?.duration?.toInt() ?: -1
    }

    override fun loadRecommendLectureList(shouldDisplay: Boolean, renderRecommendLectureListView: Boolean) {
        // 推荐课程列表
    }

    override fun renderPayView() {
    }

    override fun loadLectureItem() {
    }


    

    override fun onShareClick(context: Context, callback: (() -> Unit)?) {
        super<MpSharePresenter>.onShareClick(context, callback)
    }

    override fun showMemberShipDialog(infiniteResult: InfiniteResult?) {

    }

    override val lecturerUserVid: String get() {
        return ""
    }

    override fun getChapterObservable(bookId: String): Observable<ComplexAudioData> {
        return Observable.empty()
    }

    override fun onBuyClick() {

    }

    override fun receiveMemberShip() {
    }

    override fun switchToLecturer(bookId: String?, userVid: String, shouldPlay: Boolean) {
    }

    override fun initPaidLectureOperationHandler(gift: LectureGift?): PayOperationHandler {
        return PayOperationHandler()
    }

    override fun initBuyBookOperationHandler(book: Book, chapter: Chapter?, autoSubscribe: Boolean, showSubscriptionAlert: Boolean): PayOperationHandler {
        return PayOperationHandler()
    }

    override fun initBuyChapterOperationHandler(book: Book, chapter: Chapter, autoSubscribe: Boolean, showSubscriptionAlert: Boolean): PayOperationHandler {
        return PayOperationHandler()
    }

    override fun initBuyChaptersOperationHandler(book: Book, chapters: IntArray): PayOperationHandler {
        return PayOperationHandler()
    }

    override fun initBuyLectureOperationHandler(review: ReviewWithExtra, shouldPlay: Boolean): PayOperationHandler {
        return PayOperationHandler()
    }

    override fun initBuyLecturesOperationHandler(authorVid: String, reviews: List<Review>, reviewIds: List<String>, shouldPlay: Boolean): PayOperationHandler {
        return PayOperationHandler()
    }

    override fun onStartListen(review: ReviewWithExtra) {

    }

    override fun onPlayerStateChanged(bookId: String, audioId: String, state: Int) {
        info { "$TAG state: $state, bookId: $bookId, audioId: $audioId" }
        if (mpAudioIterator != null) {
            val curAudioIter = AudioPlayService.getCurAudioIter()
            // Reacts only to state 1 reported by this presenter's own iterator for a review it
            // covers. When that review is not the one shown, the page switches to it with autoplay
            // on.
            if (curAudioIter is MpLectureAudioIterator && curAudioIter == mpAudioIterator && curAudioIter.isRelatedReviews(audioId) && state == 1) {
                if (audioId != currentReviewWithExtra?.reviewId) {
                    val review = mpAudioIterator?.reviewList?.find { it.reviewId == audioId }
                    review?.let { presenter.switchToReview(it.belongBookId, it, true) }
                }
            }
        }
    }

    /**
     * On return to the page, if the shared iterator moved on to another review in the meantime,
     * the page switches to that review and continues playing.
     */
    override fun onResume() {
        if (mpAudioIterator != null) {
            val curAudioIter = AudioPlayService.getCurAudioIter()
            if (curAudioIter is MpLectureAudioIterator && curAudioIter == mpAudioIterator) {
                if (curAudioIter.curReviewId != currentReviewWithExtra?.reviewId) {
                    val review = mpAudioIterator?.reviewList?.find { it.reviewId == mpAudioIterator?.curReviewId }
                    review?.let { presenter.switchToReview(it.belongBookId, it, true) }
                }
            }
        }
    }

    override fun initBuyLectureOperationHandlerWhilePlaying(review: ReviewWithExtra, time: Int): PayOperationHandler {
        return PayOperationHandler()
    }

    /**
     * Always mirrors the current review; assignments are ignored.
     */
    override var shareReview: ReviewWithExtra?
        get() {
            return currentReviewWithExtra
        }
        set(review) {
        }

    override var shareBook: Book
        get() {
            // Requires the book to be loaded; reading it earlier throws.
            return mBook!!
        }
        set(value) {
    
        }

    override fun switchToChapter(bookId: String?, chapter: Chapter, chapterIdx: Int, autoPlay: Boolean) {

    }

    override fun updatePageView(chapter: Chapter, chapterIdx: Int) {

    }

    override fun loadLecturer(): Observable<LectureVidRank> {
        return Observable.empty()
    }

    override fun bindLectureLockWatcher() {

    }

    override fun unbindLectureLockWatcher() {

    }

    override fun bindAudioIterator() {

    }

    override fun onToolbarSwitch(userVid: String) {

    }

    override fun showLectureShareTips(lectureShareSendGift: ReviewWithExtra?, bool: Boolean, lectureGift: LectureGift?, isGiveAway: Boolean, animate: Boolean) {

    }

    override var from: BaseReviewRichDetailFragment.RichDetailFrom
        get() {
            return BaseReviewRichDetailFragment.RichDetailFrom.BookLecture
        }
        set(value) {
    
        }

    /**
     * Loads reviews only when none are cached; otherwise the cached list is handed straight back
     * to the view.
     */
    override fun getListData() {
        if (reviews.isEmpty()){
            reviewViewModel.loadReviews(constructorData.shouldPlayReviewId)
        }else {
            lectureView.setReviews(this, reviews)
        }
    }

    override fun unbindBookChapterGetWatcher() {

    }

    override fun bindBookChapterGetWatcher() {

    }

    override fun renderPlayingAudio() {
    }

    

    override fun isBookCanInviteLock(): Boolean {
        return false
    }

    override fun refreshShelfInfo() {
        // The shelf lookup runs through bindObservable. A failure is only logged, and the shelf
        // button keeps its previous state.
        val shelfObservable = Observable.fromCallable { WRKotlinService.of(ShelfService::class.java).isBookInMyShelf(bookId) }
        bindObservable(shelfObservable, { result ->
            setBookInMyShelf(result)
            lectureView.renderShelfButton(isBookInMyShelf)
        }, { throwable ->
            WRLog.log(Log.INFO, TAG, "renderShelfButton Failed ", throwable)
        })
    }

    override val currentAudioId: String get() {
        // Empty string while no review is current.
        return currentReviewWithExtra?.reviewId ?: ""
    }

    

    override fun wxShareFinish(isSuccess: Boolean) {

    }

    /**
     * Hides the current-read view before the iterator restores its reading position.
     */
    override fun restoreMpCurrentReading() {
        lectureView.displayCurrentReadView(false)
        mpAudioIterator?.restoreMpCurrentReading()
    }

    override fun startFragment(fragment: CalvaZaFragment) {
        super.startFragment(fragment)
    }

    override fun getH5ShareOsslogSuffix(): String {
        return super<MpSharePresenter>.getH5ShareOsslogSuffix()
    }

    override fun getShareUrlAndThenShare(review: ReviewWithExtra, mpUrl: String, callback: (String, String) -> Unit) {
        super<MpSharePresenter>.getShareUrlAndThenShare(review, mpUrl, callback)
    }

    override fun sendMPArticleToUser(user: User) {
        super<MpSharePresenter>.sendMPArticleToUser(user)
    }

    override fun getCallerActivity(): Activity {
        return fragment.baseFragmentActivity
    }

    /**
     * Unlike goToBookDetail, this opens the MP book detail page for the given id.
     */
    override fun gotoBookDetail(bookId: String) {
        startFragment(MpBookDetailFragment.newInstance(bookId))
    }

    override fun logReport(kvItemName: OsslogDefine.KVItemName) {
        super<MpSharePresenter>.logReport(kvItemName)
    }

    override val loggerTag: String
        get() = super<MpSharePresenter>.loggerTag

}
