/*
 * Steps through the chapters of one book as text-to-speech audio and reacts to the states its
 * player reports. A playback order loaded at startup decides how next and previous move through
 * the chapter list: forward, reversed, or repeating the current chapter. The current chapter is
 * set in createPlayer and moved by the navigation methods. Each new item carries a tips string,
 * and that string decides which player is used. State changes drive saving progress, reporting
 * consumption, auto-buy and membership checks, preloading the next chapter, and auto-marking a
 * finished book as read.
 */
package com.tencent.calvaza.lecture.audio

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.audio.player.exo.upstream.DataEmptyException
import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.audio.AudioService
import com.tencent.calvaza.ds.audio.BookTTSLastListenRecord
import com.tencent.calvaza.ds.getLoginStatusScope
import com.tencent.calvaza.ds.player.ChapterPlayItem
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.model.LectureOperation
import com.tencent.calvaza.lecture.tools.LectureReviewHelper
import com.tencent.calvaza.lecture.tools.UITools
import com.tencent.calvaza.lecture.tools.play.TTSPlay
import com.tencent.calvaza.model.customize.TTSProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.LectureReview
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.reportservice.model.ReportService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSBookPlayer
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.TTSSingleParagraphPlayer
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import rx.Observable

@Suppress("LocalVariableName", "SpellCheckingInspection")
class TTSAudioIterator(book: Book, private val chapters: List<Chapter>, val playTranslation: Boolean?) : BaseAudioIterator(book) {
    /**
     * Set by createPlayer from the item's chapter and advanced by innerNext/innerPrevious. It is
     * null when the item's chapter is not in the list, and then hasNext and hasPrev report false
     * in orders 0 and 1.
     */
    @Volatile
    var chapter: Chapter? = null
    /**
     * Stays 0 until the init coroutine stores the album value, so calls made before that move
     * forward through the list.
     */
    @Volatile
    var order: Int = 0

    /**
     * Set by onChapterPlayEnd for the matching book and chapter and read in state 4 to record the
     * chapter as fully heard. States 1, 3, 4 and 7 clear it again.
     */
    @Volatile
    var isChapterPlayEnd = false

    /**
     * One player per iterator, reused for every chapter; each createPlayer call adds a state
     * listener to it under TAG.
     */
    val player: TTSBookPlayer by lazy {
        TTSBookPlayer(book.bookId, playTranslation)
    }

    /**
     * Loads the order off the caller's thread, converting the stored value to Int.
     */
    init {
        getLoginStatusScope().launch {

            order = AlbumService.getAlbumPlayOrder(book.bookId).toInt()
            WRLog.log(Log.INFO, TAG, "init: ${book.bookId}, ${chapters.size}, $order, $playTranslation")
        }

    }

    companion object {
        /**
         * Audio id of the single TTS audio the player screen seeks by offset (AlbumViewModel.seek);
         * chapter audio items carry their chapter's id instead.
         */
        const val TTS_SINGLE_AUDIO_ID = "tts_single_audio"

        /**
         * True when the expiry is 0, still in the future, or earlier than DateUtil.midnight(). Any
         * other past value returns false.
         */
        fun canPlayLectureTips(bookExtra: BookExtra): Boolean {
            val playLectureTipsExpired = bookExtra.playLectureTipsExpired
            return playLectureTipsExpired == 0L ||
                    System.currentTimeMillis() < playLectureTipsExpired ||
                    playLectureTipsExpired < DateUtil.midnight()
        }
        /**
         * A null book gives false. Otherwise every condition must hold: paid or zero-price
         * chapters pass only for buy-unit books, and the book must allow member free reading.
         */
        fun canShowTips(book: Book?, chapter: Chapter): Boolean {
            return if (book != null) {
                !BookHelper.isSoldOut(book) &&
                        !BookHelper.isPaid(book) &&
                        (!chapter.paid || BookHelper.isBuyUnitBook(book)) &&
                        !BookHelper.isLimitedFree(book) &&
                        !BookHelper.isFree(book) &&
                        (chapter.price != 0f || BookHelper.isBuyUnitBook(book)) &&
                        MemberShipPresenter.canBookFreeReading(book)
            } else false
        }

        /**
         * Returns an empty string when the book extra is missing, either check fails, there is no
         * "tts" entry, or its lectureTips is null. createPlayer relies on this empty string to
         * pick the TTS player.
         */
        fun getTTSTips(readerTips: HashMap<String, ReaderTips>, bookId: String, book: Book, chapter: Chapter): String {
            val bookService = WRKotlinService.of(BookService::class.java)
            val bookExtra = bookService.getBookExtra(bookId)
            return if (bookExtra != null && canPlayLectureTips(bookExtra) && canShowTips(book, chapter)) {
                readerTips["tts"]?.let {
                    it.lectureTips ?: ""
                } ?: ""
            } else ""
        }
        /**
         * This overload for lecture reviews also requires the account's member card to be valid.
         */
        fun canShowTips(lectureReview: LectureReview): Boolean {
            return !LectureReviewHelper.isPaid(lectureReview) &&
                    !LectureReviewHelper.isSoldOut(lectureReview) &&
                    !LectureReviewHelper.isFree(lectureReview) &&
                    !LectureReviewHelper.isLimitFree(lectureReview) &&
                    LectureReviewHelper.isSupportMemberShip(lectureReview) &&
                    memberCardValid(AccountManager.getInstance().memberCardSummary)
        }
    }


    /**
     * A single-paragraph player always reports a next item, so order 0 can keep going past the end
     * of the chapter list.
     */
    private fun innerHasNext(): Boolean {
        return if (mCurPlayer is TTSSingleParagraphPlayer) {
            true
        } else {
            val chapter = this.chapter ?: return false
            nextChapter(chapter.chapterUid) != null
        }
    }

    /**
     * For chapter players it moves the chapter field one step forward before building the item,
     * starting at position 0. For the single-paragraph player it keeps the chapter and carries
     * that player's character position into the new item.
     */
    private fun innerNext(): AudioItem? {
        if (innerHasNext()) {
            var pos = 0
            if (mCurPlayer !is TTSSingleParagraphPlayer) {
                // When the chapter is null or not in the list, the index is -1 and chapters[0] is
                // taken. This agrees with nextChapter, which innerHasNext has already consulted.
                val mChapterIdx = chapters.indexOfFirst { it.chapterUid == chapter?.chapterUid }
                chapter = chapters[mChapterIdx + 1]
            } else {
                pos = (mCurPlayer as TTSSingleParagraphPlayer).currentAudioItem.chapterPosInChar
            }
            chapter?.let {
                return TTSPlay.createAudioItem(it, book.bookId, book.title, pos, getTTSTips(lectureTips, book.bookId, book, it))
            }
        }
        return null
    }

    /**
     * False when no chapter is set or the current chapter is already the first.
     */
    private fun innerHasPrev(): Boolean {
        val chapter = this.chapter ?: return false

        return prevChapter(chapter.chapterUid) != null
    }

    /**
     * Moves the chapter field back one place, and the new item starts at position 0.
     */
    private fun innerPrevious(): AudioItem? {
        if (innerHasPrev()) {
            val curChapterIndex = chapters.indexOfFirst{ it.chapterUid == chapter?.chapterUid }
            val newChapter = chapters[curChapterIndex - 1]
            chapter = newChapter
            return TTSPlay.createAudioItem(newChapter, book.bookId, book.title, 0, getTTSTips(lectureTips, book.bookId, book, newChapter))
        }
        return null
    }

    /**
     * Builds an item for the current chapter from position 0 without moving the cursor; order 2
     * uses it in both directions.
     */
    private fun currentChapterAsItem(): AudioItem? {
        return chapter?.let {
            TTSPlay.createAudioItem(it, book.bookId, book.title, 0, getTTSTips(lectureTips, book.bookId, book, it))
        }
    }

    // order 1: chapters are played in reverse, order 2: the current chapter is repeated
    override fun hasNext(audioId: String?): Boolean {
        // Order 2 answers true whenever a chapter is set, so playback never ends in that mode. Any
        // order other than 1 or 2 falls through to forward navigation.
        return when (order) {
            1 -> {
                innerHasPrev()
            }
            2 -> {
                chapter != null
            }
            else -> {
                innerHasNext()
            }
        }
    }

    /**
     * Mirrors hasNext case by case. The inner methods return null when there is no neighbour, so
     * callers should check hasNext first.
     */
    override fun next(audioId: String?): AudioItem? {
        return when (order) {
            1 -> {
                innerPrevious()
            }
            2 -> {
                currentChapterAsItem()
            }
            else -> {
                innerNext()
            }
        }
    }

    /**
     * The directions are swapped for order 1, the same way as in hasNext.
     */
    override fun hasPrev(audioId: String?): Boolean {
        return when (order) {
            1 -> {
                innerHasNext()
            }
            2 -> {
                chapter != null
            }
            else -> {
                innerHasPrev()
            }
        }
    }

    /**
     * Uses the same mapping as hasPrev. Only innerNext and innerPrevious move the chapter cursor.
     */
    override fun previous(audioId: String?): AudioItem? {
        return when (order) {
            1 -> {
                innerNext()
            }
            2 -> {
                currentChapterAsItem()
            }
            else -> {
                innerPrevious()
            }
        }
    }


    /**
     * getOrNull returns null after the last chapter. An unknown uid gives index -1, so the first
     * chapter is returned.
     */
    private fun nextChapter(chapterUid: Int): Chapter? {
        val currChapterIndex = chapters.indexOfFirst { it.chapterUid == chapterUid }
        return chapters.getOrNull(currChapterIndex + 1)
    }
    /**
     * At index 0, or for an unknown uid (index -1 gives -2), getOrNull returns null.
     */
    private fun prevChapter(chapterUid: Int): Chapter? {
        val currChapterIndex = chapters.indexOfFirst { it.chapterUid == chapterUid }
        return chapters.getOrNull(currChapterIndex - 1)
    }



    /**
     * Paid chapters return at once. Otherwise the book extra is read on the background scheduler,
     * and auto-buy is posted only when the book cannot be read free as a member, no free
     * membership was received, and the book buys by chapter, has auto-buy on and is not sold out.
     */
    private fun checkToAutoBuy(chapter: Chapter) {
        if (chapter.paid) {
            return
        }
        Observable.just(book)
                .subscribeOn(WRSchedulers.background())
                .subscribe {
                    val book = book
                    val bookExtra = WRKotlinService.of(BookService::class.java).getBookExtra(book.bookId)
                    if (MemberShipPresenter.canBookFreeReading(book, bookExtra) || MemberShipPresenter.hasReceiveFreeMemberShip()) {
                        // 先判断是不是会员可读，然后判断是否可以购买
                    } else {
                        if (BookHelper.isBuyUnitChapters(book) && BookHelper.isAutoBuy(book) && !BookHelper.isSoldOut(book)) {
                            lectureSubjectCall(LectureOperation.createAutoBuyTTSOperation(chapter))
                        }
                    }
                }
    }



    /**
     * Applies only to finished books not yet marked as read, and only on the last chapter at half
     * its word count or more. For example, with 3000 words, posInChar must be at least 1500. The
     * book's listening list is then fetched and the current user's review is looked up.
     */
    private fun checkAutoMarkFinish(posInChar: Int) {
        if (chapter == null || chapters.isNullOrEmpty() || !book.finished || book.finishReading) {
            return
        }
        if (chapter?.chapterUid == chapters.last().chapterUid && posInChar >= (chapter?.wordCount!! / 2f)) {
            WRKotlinService.of(ReadingStatService::class.java).syncBookListeningList(book.bookId, "", "", true)
                    .subscribeOn(WRSchedulers.background())
                    .subscribe({
                        val itemList = it?.list?.items?.map {
                            it.listenItem
                        }
                        val reviewList = itemList?.map {
                            it?.review?.review
                        }
                        val myReview = reviewList?.filter {
                            it?.author?.userVid == AccountManager.getInstance().currentLoginAccountVid
                        }?.getOrNull(0)
                        myReview?.apply {
                            val content = myReview.content
                            // A null content counts as 0, which never passes the check below.
                            val contentInt = content?.toInt() ?: 0
                            val listeningTime = myReview.listeningTime
                            // Marks the book finished when more than 300 of listening time is
                            // recorded and the content value is 90–99, or exactly 100 while the
                            // book is not yet marked finishReading.
                            if (listeningTime > 300 && (contentInt in 90..99 || (contentInt == 100 && !book.finishReading))) {
                                markFinish(book.bookId)
                            }
                        }
                    }, {
                        WRLog.log(Log.ERROR, TAG, "onErrorReceive", it)
                    })
        }
    }

    /**
     * Posts the mark-finish operation only when the report succeeds; both outcomes are logged.
     */
    private fun markFinish(bookId: String) {
        WRKotlinService.of(ReportService::class.java).forceMarkFinishReading(bookId, true)
                .subscribeOn(WRSchedulers.background())
                .subscribe({
                    if (it.isSuccess) {
                        lectureSubjectCall(LectureOperation.createMarkFinishOperation(null))
                    }
                    WRLog.log(Log.ERROR, TAG, "mark finish success", it)
                }, {
                    WRLog.log(Log.ERROR, TAG, "mark finish error", it)
                })
    }

    /**
     * Updates the chapter cursor from the item before anything else, so the state handler and
     * navigation see the new chapter. A missing chapter is only logged, and creation continues.
     */
    override fun createPlayer(item: AudioItem, playUi: AudioPlayUi?, aPlayer: AudioPlayer?): AudioPlayer {
        chapter = chapters.firstOrNull { it.chapterUid == item.chapter?.chapterUid }
        chapter ?: also {
            WRLog.log(Log.ERROR, TAG, "create player error: $item")
        }
        player.setCurrentAudioItem(item)
        // The listener captures this item, so state callbacks report the item that was being set
        // up when it was added.
        player.addStateListener(TAG, object : PlayStateListener {
            override fun onPCMRead(buffer: ByteArray?, len: Int, presentTime: Long) {

            }

            override fun stateChanged(state: Int, error: Any?) {
                onPlayStateChange(state, player, item, error)
            }

        })
        // Items carrying tips go to the base class's player, and all others use the TTS book
        // player. The listener is attached to the TTS player in both cases.
        mCurPlayer = if (item.lectureTips.isNotEmpty()) {
            super.createPlayer(item, playUi, aPlayer)
        } else {
            player
        }

        return mCurPlayer!!
    }

    /**
     * Works on a copy of the player's progress, so the adjustments in state 4 do not change the
     * player. chapterIdx is filled in only when the progress belongs to the current chapter.
     */
    override fun onPlayStateChange(state: Int, aPlayer: AudioPlayer?, item: AudioItem, error: Any?) {
        val progress = TTSProgress().apply {
            cloneFrom(player.progress)
        }
        chapter?.run {
            if (chapterUid == progress.chapterUid) {
                progress.chapterIdx = chapterIdx
            }
        }
        // State 8 is left out of this log.
        if (state != 8) {
            WRLog.log(Log.INFO, TAG, "state change " + state + " playing chapter is " + chapter?.title + "_" + chapter?.chapterUid + " " + progress)
        }
        when (state) {

            // Returns early without saving when no chapter is set. Otherwise it runs the
            // membership and free-chapter checks, starts auto-buy checks for the next chapter, and
            // preloads that chapter after a 5-second delay. It then updates the timer's play item,
            // saves progress, and checks auto-finish.
            1 -> {

                isChapterPlayEnd = false
                val currentChapter = chapter ?: return
                if (!BookHelper.isLimitedFree(book) && BookHelper.isChapterCostMoney(book, currentChapter) && !memberCardValid(AccountManager.getInstance().memberCardSummary)) {
                    // 触发自动领取会员卡
                    checkToAutoReceiveMemberShip()
                }
                if (BookHelper.isLimitedFreeChapterShouldAutoBuy(book, currentChapter)) {
                    // 限免章节需要自动购买时触发
                    lectureSubjectCall(LectureOperation.createAutoGetFreeTTSOperation(currentChapter))
                }
                nextChapter(currentChapter.chapterUid)?.let { nextChapter ->

                    // 检查下一章是否要自动购买
                    checkToAutoBuy(nextChapter)
                    // 预加载下一章
                    PreloadManager.preloadTTSChapter(nextChapter)
                        .delaySubscription(5, TimeUnit.SECONDS)
                        .subscribe()
                }
                LectureAndTTSTimeOffDeploy.getInstance().updatePlayItem(ChapterPlayItem(book.bookId, currentChapter.chapterUid))
                saveRecord(book.bookId, progress, true)
                checkAutoMarkFinish(progress.chapterPosInChar)
            }
            2 -> {
                saveRecord(book.bookId, progress, true)
                checkAutoMarkFinish(progress.chapterPosInChar)
            }
            3 -> {
                isChapterPlayEnd = false
                checkAutoMarkFinish(progress.chapterPosInChar)
            }
            // The second flag is true for IO or illegal-state errors other than
            // DataEmptyException, and the third is true only for DataEmptyException. When the end
            // flag is set, the copied progress is moved to the word count, and the translation
            // position to its count, so the saved record shows the chapter as done.
            4 -> {
                val operation = LectureOperation.createPlayForceEndOperation(
                        chapter?.id?.toString() ?: "",
                        (error is IOException || error is IllegalStateException) && error !is DataEmptyException,
                        error is DataEmptyException
                )
                lectureSubjectCall(operation)
                if (isChapterPlayEnd) {
                    progress.chapterPosInChar = progress.wordCount
                    if (progress.translateCnt > 0) {
                        // 说明翻译了
                        progress.translatePos = progress.translateCnt
                    }
                    isChapterPlayEnd = false
                }
                // Progress is saved for every state-4 error except AudioPlayState.Paused.
                if (error != AudioPlayState.Paused) {
                    // 暂停时不记录进度
                    saveRecord(book.bookId, progress, true)
                }
                checkAutoMarkFinish(progress.chapterPosInChar)
            }
            // When the membership conditions and a received free membership hold, it tries to
            // receive the member card; otherwise a forced buy-chapter operation is posted.
            // Progress is saved in both branches.
            7 -> {
                isChapterPlayEnd = false
                val currentChapter = chapter ?: return
                if (!BookHelper.isLimitedFree(book) && BookHelper.isChapterCostMoney(book, currentChapter) && !memberCardValid(AccountManager.getInstance().memberCardSummary) && MemberShipPresenter.hasReceiveFreeMemberShip()) {
                    // 触发自动领取会员卡
                    checkToAutoReceiveMemberShip()
                } else {
                    // 触发购买章节消息
                    lectureForceSubjectCall(LectureOperation.createBuyChapterOperation(currentChapter))
                }
                saveRecord(book.bookId, progress, true)
            }
            // Reports consumption only for a cost-bearing chapter of a book that is not
            // limited-free and allows member free reading. It then saves progress with false and
            // the chapter uid, and stores the last-listened position only when the player is a
            // TTSPlayer.
            8 -> {
                // 上报消费并记录当前章节的播放进度
                val currentChapter = chapter ?: return
                if (!BookHelper.isLimitedFree(book) &&
                        BookHelper.isChapterCostMoney(book, currentChapter.chapterIdx, currentChapter.price, currentChapter.paid) &&
                        MemberShipPresenter.canBookFreeReading(book)) {
                    // The price is converted to hundredths: a chapter price of 0.5 gives 50.
                    // Buy-unit books report the whole book's price instead.
                    val price = ((if (BookHelper.isBuyUnitBook(book)) book.price else currentChapter.price) * 100).toInt()
                    consumeReport(book.bookId, currentChapter.chapterUid, price, book.payType)
                }
                saveRecord(book.bookId, progress, false, "${currentChapter.chapterUid}")
                if (aPlayer?.isPlaying == true) {
                    TTSAlertVoiceLoader.stopIfNeed()
                }

                aPlayer?.let {
                    if (aPlayer is TTSPlayer) {
                        getLoginStatusScope().launch {
                            AudioService.recordProgress(book.bookId, BookTTSLastListenRecord(currentChapter.chapterUid, aPlayer.chapterPos, currentChapter.wordCount))

                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores calls for another book or chapter, so a late end event from a previous chapter does
     * not mark the current one.
     */
    fun onChapterPlayEnd(bookId: String, chapterUid: Int) {
        WRLog.log(Log.DEBUG, TAG, "onChapterPlayEnd: $bookId-$chapterUid cur=${book.bookId}-${chapter?.chapterUid}")
        if (book.bookId == bookId && chapter?.chapterUid == chapterUid) {
            isChapterPlayEnd = true
        }
    }

    /**
     * Replays the current chapter from position 0 only when this iterator is the current one and
     * nothing is playing.
     */
    override fun onMemberShipReceive() {
        val currentChapter = chapter ?: return
        if (isCurAudioIterator() && !isPlaying()) {
            playAudio(currentChapter.chapterUid)?.let { AudioPlayService.getGlobalContext()?.play(it, UITools.getEmptyAudioUi()) }
        }
    }

    /**
     * Hides the global button while the data is built and shows it again afterwards. The cover is
     * set only when the book is found and has one, and bookId only when it is not blank.
     */
    override fun getAudioGlobalButtonData(audioItem: AudioItem?): AudioGlobalButtonData {
        AudioPlayService.setGlobalButtonShow(false)
        return AudioGlobalButtonData().apply {
            defaultDrawableId = provideGlobalDefaultDrawable()
            time = System.currentTimeMillis()
            if (audioItem != null) {
                val bookId = audioItem.bookId
                if (!bookId.isNullOrBlank()) {
                    WRKotlinService.of(BookService::class.java).getBook(bookId)?.let {
                        if (it.cover != null) {
                            coverUrl = it.cover
                        }
                    }
                    this.bookId = bookId
                }
                scheme = getGlobalScheme(audioItem)
            }
        }.also {
            AudioPlayService.setGlobalButtonShow(true)
        }
    }

    /**
     * Ignores the item and uses the iterator's book, so every item of this book gets the same
     * scheme.
     */
    override fun getGlobalScheme(audioItem: AudioItem): String {
        return "calvaza://whPlayerPage?bookId=${book.bookId}&from=1&tts=1"
    }

    /**
     * Returns null for a uid not in the list. It does not move the chapter cursor; createPlayer
     * sets the cursor when the returned item is played.
     */
    fun playAudio(chapterUid: Int): AudioItem? {
        val newChapter = chapters.firstOrNull { it.chapterUid == chapterUid } ?: return null
        return TTSPlay.createAudioItem(newChapter, book.bookId, book.title, 0, getTTSTips(lectureTips, book.bookId, book, newChapter))
    }

}
