package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.audio.context.AudioPlayService
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.ds.tts.TTSService
import com.tencent.calvaza.lecture.adapter.MpHelper
import com.tencent.calvaza.model.domain.MPCover
import com.tencent.calvaza.model.kvDomain.KVMPCover
import com.tencent.calvaza.mp.model.TTSMpBagMaker
import com.tencent.calvaza.mp.model.TTSMpPlayer
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.util.WRLog
import rx.Observable
import java.util.concurrent.ConcurrentHashMap

/**
 * Play queue of the official-account articles (reviews of type 16) shown on the lecture page:
 * each article is read aloud by text-to-speech, in the order of [reviewList].
 * An article's text is taken from its HTML by [MpHelper.getContent]; each text run gets its
 * start position in the article (the sum of the runs before it), and the loaded texts are
 * reported to the [ActionListener] on the main thread.
 */
class MpLectureAudioIterator(
    private val context: Context,
    private val from: String,
    private val listener: ActionListener
) : AudioIterable() {

    /** Whether this iterator is the one the global player is playing from now. */
    val isCurPlayLectureAudioIterator: Boolean
        get() = AudioPlayService.getCurAudioIter() != null && AudioPlayService.getCurAudioIter() === this

    interface ActionListener {
        fun onTextLoaded(reviewId: String, texts: MutableList<TTSMpBagMaker.TTSText>)
    }

    /** The articles of the page, in play order. */
    var reviewList: MutableList<ReviewWithExtra> = mutableListOf()

    /** The article playing or about to play; "" before any. */
    @Volatile
    var curReviewId: String = ""

    private val audioInfos = ConcurrentHashMap<String, MpAudioInfo>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Character position the next player of the current article starts from; -1 for none. */
    @Volatile
    private var seekElapsed = -1

    fun isRelatedReviews(reviewId: String?): Boolean =
        reviewId != null && reviewList.any { it.reviewId == reviewId }

    /** The next player of the current article starts reading at this character position. */
    fun setSeekElapsed(posInChar: Int) {
        seekElapsed = posInChar
    }

    fun getAudioInfo(reviewId: String): MpAudioInfo? = audioInfos[reviewId]

    val currentAudioItem: AudioItem?
        get() = getAudioItem(curReviewId)

    /** The item that plays the article [reviewId]; null when it is not in the list. */
    fun getAudioItem(reviewId: String?): AudioItem? {
        val review = reviewList.firstOrNull { it.reviewId == reviewId } ?: return null
        return createAudioItem(review)
    }

    /**
     * Loads the article's text in the background, keeps it, makes it the current article and
     * reports the texts to the listener on the main thread. Failures are logged only.
     */
    fun loadReviewText(reviewId: String) {
        curReviewId = reviewId
        val cached = audioInfos[reviewId]
        if (cached != null) {
            notifyTextLoaded(reviewId, cached.texts)
            return
        }
        val review = reviewList.firstOrNull { it.reviewId == reviewId } ?: run {
            WRLog.log(Log.WARN, TAG, "loadReviewText: $reviewId not in list ($from)")
            return
        }
        Observable.fromCallable { buildAudioInfo(review) }
            .subscribeOn(WRSchedulers.background())
            .subscribe({ info ->
                audioInfos[reviewId] = info
                notifyTextLoaded(reviewId, info.texts)
            }, { e ->
                WRLog.log(Log.ERROR, TAG, "loadReviewText failed: $reviewId", e)
            })
    }

    /** Reports the current article's texts again, so the page redraws where reading stands. */
    fun restoreMpCurrentReading() {
        val info = audioInfos[curReviewId]
        if (info != null) {
            notifyTextLoaded(curReviewId, info.texts)
        } else if (curReviewId.isNotEmpty()) {
            loadReviewText(curReviewId)
        }
    }

    /** The cover of the article's official account, completed with this article's ids. */
    fun getMpCover(review: ReviewWithExtra): MPCover {
        val bookId = review.belongBookId ?: ""
        val cover = KVMPCover(bookId).getMPCover()
        if (cover.bookId == null) cover.bookId = bookId
        if (cover.reviewId != review.reviewId) cover.reviewId = review.reviewId
        return cover
    }

    private fun buildAudioInfo(review: ReviewWithExtra): MpAudioInfo {
        val html = review.htmlContent ?: review.content ?: ""
        val texts = MpHelper.getContent(html).toMutableList()
        var pos = 0
        texts.forEach {
            it.startPos = pos
            pos += it.text.length
        }
        return MpAudioInfo(review, texts)
    }

    private fun notifyTextLoaded(reviewId: String, texts: MutableList<TTSMpBagMaker.TTSText>) {
        mainHandler.post { listener.onTextLoaded(reviewId, texts) }
    }

    private fun createAudioItem(review: ReviewWithExtra): AudioItem {
        val reviewId = review.reviewId
        val length = audioInfos[reviewId]?.texts?.sumOf { it.text.length } ?: 0
        // Duration estimated from the loaded text at the book's reading speed; 0 until loaded.
        val duration = if (length > 0) {
            val speed = TTSService.blockingGetTTSSpeed(review.belongBookId, null).first
            worldToTime(length, speed, false).toLong()
        } else 0L
        return AudioItem(reviewId, duration, AudioFileType.Silk, reviewId).apply {
            bookId = review.belongBookId
            this.review = review
            title = review.title ?: ""
            contentLength = length
        }
    }

    private fun indexOf(audioId: String?): Int =
        if (audioId == null) -1 else reviewList.indexOfFirst { it.reviewId == audioId }

    override fun hasNext(currentAudioId: String?): Boolean {
        val index = indexOf(currentAudioId)
        return index >= 0 && index < reviewList.lastIndex
    }

    override fun next(audioId: String?): AudioItem? {
        val index = indexOf(audioId)
        if (index < 0 || index >= reviewList.lastIndex) return null
        return createAudioItem(reviewList[index + 1])
    }

    override fun hasPrev(currentAudioId: String?): Boolean = indexOf(currentAudioId) > 0

    override fun previous(audioId: String?): AudioItem? {
        val index = indexOf(audioId)
        if (index <= 0) return null
        return createAudioItem(reviewList[index - 1])
    }

    override fun isSingle(): Boolean = reviewList.size <= 1

    override fun createPlayer(item: AudioItem, ui: AudioPlayUi?, oldPlayer: AudioPlayer?): AudioPlayer {
        val reviewId = item.reviewId ?: ""
        val player = TTSMpPlayer(null)
        player.currentAudioItem = item
        player.addStateListener(TAG, object : PlayStateListener {
            override fun stateChanged(state: Int, extra: Any?) {
                onPlayStateChange(state, player, item, extra)
            }

            override fun onPCMRead(data: ByteArray?, length: Int, presentTime: Long) {}
        })
        player.setMpData(item.bookId ?: "", reviewId, !hasNext(item.audioId))
        // A pending resume position applies to the article it was set for, once.
        if (seekElapsed >= 0 && reviewId == curReviewId) {
            player.updateCurrentSeekPosition(seekElapsed)
            seekElapsed = -1
        }
        return player
    }

    override fun onPlayStateChange(state: Int, player: AudioPlayer?, audioItem: AudioItem?, o: Any?) {
        super.onPlayStateChange(state, player, audioItem, o)
        val reviewId = audioItem?.reviewId ?: return
        // Playing (1) or resumed (3): this article becomes the current one, texts loaded if new.
        if ((state == 1 || state == 3) && reviewId != curReviewId) {
            loadReviewText(reviewId)
        }
    }

    companion object {
        private const val TAG = "MpLectureAudioIterator"
    }
}
