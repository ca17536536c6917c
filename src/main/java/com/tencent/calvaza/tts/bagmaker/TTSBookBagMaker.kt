/*
 * Builds and feeds the sentence queue that text-to-speech plays for one book chapter. setDataInPos
 * loads book and chapter metadata under the object lock, converts the chapter when its index is
 * not ready and obtains an offline TTSAudioLoader. generate and nextBag then run nextSentence,
 * which filters the loader's bags from the saved character offset and hands them to
 * setSpeakingBags. nextBag consumes that queue: it stops at pay-limit bags, starts the next bag,
 * refills an empty queue once, or hands chapter end to notExistNextBag and onChapterPlayEnd. The
 * companion object reads the stored chapter text back to build a short summary at a position.
 */
package com.tencent.calvaza.tts.bagmaker

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.fragment.ReadingProgressReporter
import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.bookservice.domain.ReadConfig
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.ds.book.ReadBookService
import com.tencent.calvaza.ds.book.typeOf
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.player.ChapterPlayItem
import com.tencent.calvaza.ds.tts.TTSAlertVoiceLoader
import com.tencent.calvaza.ds.tts.TTSAudioLoadService
import com.tencent.calvaza.ds.tts.TTSAudioLoader
import com.tencent.calvaza.feature.book.ReviewSummary
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.audio.TTSAudioIterator
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.convert.ReaderConvert
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.BookStorage
import com.tencent.calvaza.storage.BookType
import com.tencent.calvaza.storage.ChapterIndexInterface
import com.tencent.calvaza.tts.TTSLoader
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.TTSBookBag
import com.tencent.calvaza.tts.watcher.TTSTurnWatcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.crypto.GilbertVernamDecryptInputStream
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import moai.core.watcher.Watchers
import moai.feature.Features
import moai.io.BufferedDuplexReader
import moai.io.Files
import rx.Observable

/**
 * playTranslation selects which bags play. With null, non-foreign or added bags play; with true,
 * foreign or added bags play. With false, the queue resumes from the nearest bag with no translate
 * mark and keeps everything after it.
 */
open class TTSBookBagMaker(private val playTranslation: Boolean?): TTSBagMaker() {

    protected val storage: BookStorage = BookStorage
    protected val mContext = WRApplicationContext.sharedContext()
    /**
     * Set while a nextSentence pass runs. Both generate and nextBag claim it with compareAndSet,
     * so these two entry points never run a pass at the same time.
     */
    protected val generating = AtomicBoolean()

    protected var mBookId: String? = null
    protected var mIsFirstChapter = false
    protected var mIsLastChapter = false
    protected var mIsTrailBook = false
    protected var mBookFinished = false
    protected var bookType = 0
    protected var mIsPaidOrMemberShip = false
    protected var mIsSoldOut = false
    protected var mIsPaid = false
    protected var addPrefix = false
    protected var mChapterUid = 0
    protected var mNoSentence = false
    /**
     * Set by resetData and cleared by setDataInPos; while it is true, nextBag does not refill an
     * empty queue.
     */
    private var mStop = false
    /**
     * Start offset stored by setDataInPos and passed to every nextSentence pass, including
     * refills.
     */
    private var mChapterPosInChar = 0
    /**
     * Only created when playTranslation is true, otherwise null. notExistNextBag treats null as
     * false.
     */
    protected var isLastTranslatedChapter: Deferred<Boolean>? = null

    // Skips the cover and copyright pages when building the play list
    private val playChapterListFilterNotAction = { chapter: ChapterIndexInterface ->
        (chapter.id == 1 && chapter.sequence == 1 && chapter.title == "封面") ||
                (chapter.id == 2 && chapter.sequence == 2 && chapter.title == "版权信息")
    }
    /**
     * Written inside the lock in setDataInPos and read in nextSentence; nextSentence does nothing
     * while it is null.
     */
    @Volatile
    private var loader: TTSAudioLoader? = null


    protected var mChapterIndex: ChapterIndexInterface? = null

    val bookId: String?
        get() = mBookId

    val chapterUid: Int
        get() = mChapterUid

    /**
     * Returns at once if a pass is already running. Otherwise nextSentence runs on the background
     * scheduler, and any error is logged and swallowed after the flag is cleared.
     */
    open fun generate() {
        WRLog.tts(4, TAG, "generate: bookId:$mBookId, uid:$mChapterUid, count:${mSpeakingBags.size}")
        if (!generating.compareAndSet(false, true)) {
            return
        }
        Observable.fromCallable {
            nextSentence(mChapterPosInChar)
            WRLog.tts(4, TAG, "generate: bookId:$mBookId, uid:$mChapterUid, count:${mSpeakingBags.size}")
            generating.set(false)
        }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { throwable ->
                    generating.set(false)
                    WRLog.tts(6, TAG, "generate failed", throwable)
                    Observable.empty<Unit>()
                }
                .subscribe()
    }

    /**
     * Shares the object monitor with setDataInPos, so filtering never interleaves with a reset of
     * the loader or chapter fields. The result is always false.
     */
    @Synchronized
    private fun nextSentence(eBeginCharOffset: Int): Boolean {
        val loader = loader ?: return false
        setSpeakingBagsByLoader(eBeginCharOffset, loader)
        return false
    }

    /**
     * An offset below 1 queues every bag unchanged. For TXT-style loaders with a prefix, the
     * offset is shifted back by the prefix length and clamped at 0: start 120 with prefixLength 20
     * gives 100.
     */
    protected fun setSpeakingBagsByLoader(startPosInChar: Int, ttsLoader: TTSAudioLoader): Boolean {
        if (startPosInChar < 1) {
            setSpeakingBags(ttsLoader.bags)
            return true
        }
        var eBeginCharOffset1 = startPosInChar
        if (ttsLoader.hasPrefix) {
            eBeginCharOffset1 = Math.max(0, eBeginCharOffset1 - ttsLoader.prefixLength)
        }
        val maxFreeLineCharPos = ttsLoader.maxFreeLineCharPos
        // In the filtering branches, a bag with isLast is kept even before the offset, so the end
        // of the chapter can still be detected.
        val queue = when {
            playTranslation == null -> ttsLoader.bags.asSequence().filter { bag ->
                (bag.start >= eBeginCharOffset1 && (TTSBookBag.getTranslate(bag) != CSS.WrTranslate.FOREIGN || TTSBookBag.isAdded(bag)))
                        || bag.isLast
            }.toList()
            playTranslation -> ttsLoader.bags.asSequence().filter { bag ->
                (bag.start >= eBeginCharOffset1 && (TTSBookBag.getTranslate(bag) == CSS.WrTranslate.FOREIGN || TTSBookBag.isAdded(bag)))
                        || bag.isLast
            }.toList()
            else -> {
                // Resume from the last untranslated bag at or before the start position
                var lastTranslatedIndex = -1
                val bags = ttsLoader.bags
                val iterator = bags.listIterator(bags.size)
                // Walks backwards from the end. After previous(), nextIndex() is the index of the
                // bag just returned. Example: starts 0, 50 and 100 with no translate mark and
                // offset 80 skip index 2 (100 > 80) and stop at index 1, so drop(1) keeps bags 1
                // and 2.
                while (iterator.hasPrevious()) {
                    val bag = iterator.previous()
                    if (bag.start <= eBeginCharOffset1 && TTSBookBag.getTranslate(bag) == null) {
                        lastTranslatedIndex = iterator.nextIndex()
                        break
                    }
                }
                when {
                    // Index 0 keeps the whole list. When no bag matches, the null-mode filter is
                    // used as a fallback.
                    lastTranslatedIndex == 0 -> ttsLoader.bags
                    lastTranslatedIndex > 0 -> ttsLoader.bags.drop(lastTranslatedIndex)
                    else -> ttsLoader.bags.asSequence().filter { bag ->
                        bag.start >= eBeginCharOffset1 && (TTSBookBag.getTranslate(bag) != CSS.WrTranslate.FOREIGN || TTSBookBag.isAdded(bag))
                                || bag.isLast
                    }.toList()
                }
            }
        }
        // Flags, in place, every bag starting at or after maxFreeLineCharPos for readers who are
        // neither paid nor members. nextBag stops playback when it meets such a bag.
        val queue1 = queue.map {
            it.isChapterMaxFreeInfo = (it.start >= maxFreeLineCharPos) && !mIsPaidOrMemberShip
            it
        }
        setSpeakingBags(queue1)
        // Only the whole-list case returns true; nextSentence ignores the result.
        return false
    }


    /**
     * Runs when the chapter's bags are used up. If the chapter is last with iterator order 0, or
     * first with order 1, playback stops and an alert follows: none for MP articles, trial-end or
     * book-finished for finished books, and add-to-shelf otherwise.
     */
    private fun notExistNextBag(lastBag: TTSBookBag) {
        val audioContext = AudioPlayService.getGlobalContext()
        val order = (audioContext?.curAudioIter as? TTSAudioIterator)?.order
        if ((mIsLastChapter && order == 0) || (mIsFirstChapter && order == 1)) {
            callback?.stop()
            if (lastBag.bookType == BookHelper.BOOK_TYPE_MP_ARTICLE) {
                callback?.stop()
            } else if (mBookFinished) {
                callback?.speak(if (mIsTrailBook) TTSAlertVoiceLoader.AlertType.TRIAL_END else
                    TTSAlertVoiceLoader.AlertType.BOOK_FINISHED)
            } else {
                callback?.speak(TTSAlertVoiceLoader.AlertType.ADD_TO_SHELF)
            }
        } else {
            // Blocks the calling thread until the translated-chapter check finishes.
            val isLastTranslated = runBlocking {
                isLastTranslatedChapter?.await() ?: false
            }
            // Order 2 skips this branch. On this path a need-translate alert plays and the check
            // is restarted for the same chapter; a null mBookId returns before that restart.
            if (isLastTranslated && (order == null || order != 2)) {
                callback?.stop()
                callback?.speak(TTSAlertVoiceLoader.AlertType.NEED_TRANSLATE)
                refreshTranslateState(mBookId ?: return, mChapterUid)
            } else {
                onChapterPlayEnd(lastBag)
            }
        }
    }

    /**
     * If the finished chapter matches the timer's listen-finish item, playback stops, the timer
     * status is cleared and the global button is hidden. Otherwise the callback checks for the
     * next item and turn watchers are told which chapter ended.
     */
    protected fun onChapterPlayEnd(lastBag: TTSBookBag) {
        WRLog.tts(3, TAG, "onChapterPlayEnd: ${lastBag.bookId}-${lastBag.chapterUid}")
        (AudioPlayService.getCurAudioIter() as? TTSAudioIterator)?.onChapterPlayEnd(lastBag.bookId, lastBag.chapterUid)
        val chapterPlayItem = ChapterPlayItem(lastBag.bookId, lastBag.chapterUid)
        if (LectureAndTTSTimeOffDeploy.getInstance().listenFinishPlayItem != chapterPlayItem) {
            callback?.checkNext()
            Watchers.of(TTSTurnWatcher::class.java).ttsTurnToChapter(lastBag.bookId, lastBag.chapterUid)
        } else {
            callback?.stop()
            LectureAndTTSTimeOffDeploy.getInstance().clearStatus()
            AudioPlayService.setGlobalButtonShow(false)
        }
    }

    /**
     * Removes head bags that are not added and whose foreign status disagrees with playTranslation
     * == true. Example: with true, an unmarked, non-added head bag is dropped and the next one is
     * examined.
     */
    override val currentBag: TTSBag?
        get() {
            var result = super.currentBag
            while (result != null && !TTSBookBag.isAdded(result)
                    && (playTranslation == true) != (TTSBookBag.getTranslate(result) == CSS.WrTranslate.FOREIGN)) {
                mSpeakingBags.remove(result)
                result = super.currentBag
            }
            return result
        }

    /**
     * Delegates to the reading-progress reporter with the given position.
     */
    fun percent(bookId: String, chapterUid: Int, posInChar: Int): Int {
        return ReadingProgressReporter.readPercentForTTS(bookId, chapterUid, posInChar)
    }

    /**
     * The stop flag survives until the next setDataInPos.
     */
    override fun resetData() {
        super.resetData()
        mStop = true
    }

    /**
     * The whole setup runs under the object lock shared with nextSentence. Missing book info falls
     * back to an empty Book that only carries the id.
     */
    open fun setDataInPos(bookId: String, chapterUid: Int, chapterPosInChar: Int) {
        synchronized(this) {
            val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId) ?: Book().apply { this.bookId = bookId }
            val extra = WRKotlinService.of(BookService::class.java).getBookExtra(bookId)
            // Paid or membership status requires book extra data; a missing extra means false
            // here, though a paid chapter can set it later.
            mIsPaidOrMemberShip =  extra != null && BookHelper.isPaidOrMembership(book, extra)
            mBookFinished = book.finished
            mBookId = bookId
            bookType = book.type
            mIsTrailBook = BookHelper.isTrailPaperBook(book)
            mIsSoldOut = BookHelper.isSoldOut(book)
            mIsPaid = BookHelper.isPaid(book)
            // TXT books use prefixed text, which summary and the offset shift also account for.
            addPrefix = book.typeOf() == BookType.TXT
            mChapterUid = chapterUid
            mChapterPosInChar = chapterPosInChar
            mNoSentence = false
            var allChapter = BookStorage.listChapter(bookId).filterNot(playChapterListFilterNotAction)
            mChapterIndex = allChapter.firstOrNull { it.id == chapterUid }
            mIsLastChapter = chapterUid == allChapter.lastOrNull()?.id
            mIsFirstChapter = chapterUid == allChapter.firstOrNull()?.id
            refreshTranslateState(bookId, chapterUid)
            mStop = false
            // The queue is cleared here, so the next pass rebuilds it from the new loader.
            mSpeakingBags.clear()
            // When the chapter index is missing or not ready, the chapter (or a placeholder) is
            // converted to HTML. A conversion failure sets mNoSentence only if no stored chapter
            // file exists.
            if (mChapterIndex?.isReady() != true) {
                val c = WRKotlinService.of(ChapterService::class.java).getChapter(bookId, chapterUid)
                        ?: Chapter().apply {
                            this.bookId = bookId
                            this.chapterUid = chapterUid
                        }
                mIsPaidOrMemberShip = mIsPaidOrMemberShip || c.paid
                try {
                    val convertCfg = ConvertConfig(bookId)
                    convertCfg.isArticle = book.bookStatus == BookHelper.BOOK_STATUS_ARTICLE
                    ReaderConvert.covertChapterToHtml(
                            c, convertCfg, storage,
                            ParagraphConfig.generateConfig(ReadConfig(), book))
                } catch (e: Exception) {
                    mNoSentence = !Files.isFileExist(PathStorage.getStoragePath(bookId, chapterUid))
                }
            }
            // Loaded after any conversion, so the loader sees the converted chapter.
            loader = TTSAudioLoadService.loadOffline(bookId, chapterUid)

            WRLog.tts(3, "TTSBookBagMaker", "setData mBookId:$mBookId " +
                    "mChapterUid:$mChapterUid mChapterPosInChar:$mChapterPosInChar")
        }

    }

    /**
     * Starts the translated-chapter query in loginStatusScope. Any failure is logged and yields
     * false instead of propagating to the awaiting caller.
     */
    private fun refreshTranslateState(bookId: String, chapterUid: Int) {
        isLastTranslatedChapter = if (playTranslation == true) {
            loginStatusScope.async {
                try {
                    ReadBookService.isLastTranslatedChapter(bookId, chapterUid)
                } catch (throwable: Throwable) {
                    WRLog.tts(5, TAG, "setDataInPos: " +
                            "isLastTranslatedChapter failed $bookId-$chapterUid", throwable)
                    false
                }
            }
        } else null
    }

    /**
     * Empty hook that subclasses may override.
     */
    open fun prepare(bookId: String, chapterUid: Int) {

    }

    /**
     * Removes the head bag first, then decides what plays next from the bag just removed and the
     * new head.
     */
    open override fun nextBag() {
        val current = currentBag as TTSBookBag?
        current?.let {
            mSpeakingBags.remove(it)
        }
        // Both the removed bag and the new head are checked, so playback stops before any
        // pay-limited text is spoken.
        if (currentBag?.isChapterMaxFreeInfo == true || current?.isChapterMaxFreeInfo == true) {
            callback?.stop()
            AudioPlayService.maxFreeInfoItemAction()
        } else if (mSpeakingBags.size > TTSLoader.currentTTSLoader().ttsPreloadSentence()) {
            currentBag?.let {
                callback?.start(it)
                preloadNextText()
            }
        } else if (current?.isLast == true && mSpeakingBags.isEmpty()) {
            notExistNextBag(current)
        } else {
            // Refills once, only when not stopped and the queue is empty. The flag keeps this from
            // overlapping a background generate, and the refill filters again from
            // mChapterPosInChar.
            if ((!mStop && mSpeakingBags.isEmpty()) && generating.compareAndSet(false, true)) {
                try {
                    nextSentence(mChapterPosInChar)
                } finally {
                    generating.set(false)
                }
            }
            if (mSpeakingBags.isNotEmpty()) {
                currentBag?.let {
                    callback?.start(it)
                    preloadNextText()
                }
            } else {
                // If the queue is still empty, chapter-end handling uses the removed bag; with no
                // removed bag, playback simply stops.
                current?.let { notExistNextBag(it) } ?: callback?.stop()
            }
        }
    }


    companion object {
        private const val TAG = "TTSBookBagMaker"

        /**
         * Opens the stored chapter file through a decrypting stream keyed by the book storage key,
         * buffered for line reading. A missing file throws FileNotFoundException to the caller.
         */
        @Throws(FileNotFoundException::class)
        fun readChapter(bookId: String, chapterUid: Int): BufferedDuplexReader {
            val accountVid = AccountManager.getInstance().currentLoginAccountVid
            val bookKey = ServiceHolder.bookStorage.getKey(bookId, chapterUid)
            val stream = BufferedDuplexReader(BufferedInputStream(
                    GilbertVernamDecryptInputStream(
                            FileInputStream(PathStorage.getStoragePath(bookId, chapterUid)), bookKey)), null, BookHelper.isUploadBook(bookId))
            return stream
        }

        /**
         * Returns an empty string for an unknown book. TXT offsets drop the chapter prefix,
         * clamped at 0. Lines are appended until the text exceeds 50 characters: lines of 30
         * characters stop after two (60). Read errors are logged and the partial text is kept, and
         * the result passes through the ReviewSummary replace step.
         */
        fun summary(bookId: String, chapterUid: Int, posInChar: Int): String {
            val book = WRKotlinService.of(BookService::class.java)
                    .getBook(bookId) ?: return ""
            val content = StringBuilder()
            val start: Int
            if (book.typeOf() == BookType.TXT) {
                val chapter = BookStorage.getChapter(bookId, chapterUid)
                start = Math.max(0, posInChar - (chapter?.prefixLengthInChar ?: 0))
            } else {
                start = posInChar
            }
            try {
                readChapter(bookId, chapterUid).use {
                    it.skip(start.toLong())
                    var line = it.readLineWithCRLF()
                    while (line != null) {
                        content.append(line)
                        if (content.length > 50) {
                            break
                        }
                        line = it.readLineWithCRLF()
                    }
                }

            } catch (e: Exception) {
                WRLog.tts(6, "TTSBookBagMaker", "summary error chapterUid:$chapterUid posInChar:$posInChar", e)
            }
            return Features.of(ReviewSummary::class.java).replace(content.toString())
        }
    }

}
