/*
 * Builds the player for each audio item of one book. Items that carry lecture tips get a TTS
 * single-paragraph player, and all other items use the parent iterator's player. The TTS player's
 * listener saves a lecture-tips expiry timestamp for the book when playback reports it has
 * finished. Every player created is kept as the current player, and consume reports are tracked in
 * a synchronized set.
 */
package com.tencent.calvaza.lecture.audio

import android.util.Log
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.book.domain.ReaderTips
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.lecture.ConsumeReportAction
import com.tencent.calvaza.lecture.fragment.TransformerExitTenSecond
import com.tencent.calvaza.model.customize.TTSProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSSingleParagraphPlayer
import com.tencent.calvaza.util.WRLog
import rx.Observable
import java.util.Collections
import java.util.HashSet

abstract class BaseAudioIterator(var book: Book) : NoBookAudioIterator(), ConsumeReportAction {
    protected val TAG = javaClass.simpleName
    protected var mCurPlayer: AudioPlayer? = null
    /**
     * Collections.synchronizedSet makes single add or contains calls thread-safe, but iterating it
     * still needs a manual lock on the set.
     */
    override var mConsumeReported: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())
    var lectureTips = HashMap<String, ReaderTips>()

    override fun createPlayer(item: AudioItem, playUi: AudioPlayUi?, oldPlayer: AudioPlayer?): AudioPlayer {
        // An item with at least one lecture tip always gets a new TTSSingleParagraphPlayer, and
        // oldPlayer is ignored. An item with an empty tips collection goes to the inherited
        // createPlayer.
        val player = if (item.lectureTips.isNotEmpty()) {
            TTSSingleParagraphPlayer().apply {
                setCurrentAudioItem(item)
                // TAG is the runtime simple class name, so each subclass registers its listener
                // under its own key ending in "_PreTips".
                addStateListener(TAG + "_PreTips", object : PlayStateListener {
                    override fun onPCMRead(bytes: ByteArray?, i: Int, presentTime: Long) {}

                    override fun stateChanged(state: Int, extra: Any?) {
                        WRLog.log(Log.DEBUG, TAG, "play pretips: $state, extra: $extra")
                        // Only state 5 combined with the exact extra string "finish" records
                        // anything. Every other state change is just logged.
                        if (state == 5 && extra == "finish") {
                            BookExtra().apply {
                                // The qualified receiver makes it clear the id comes from the
                                // iterator's book, not from the BookExtra being built.
                                bookId = this@BaseAudioIterator.book.bookId
                                // The expiry is the current wall-clock time in milliseconds,
                                // written to a new BookExtra that holds only the book id and this
                                // value before it is saved.
                                setPlayLectureTipsExpired(System.currentTimeMillis())
                                WRKotlinService.of(BookService::class.java).saveBookExtra(this)
                            }
                        }
                    }
                })
            }
        } else {
            super.createPlayer(item, playUi, oldPlayer)
        }
        // This field is overwritten on every call, so it always refers to the most recently
        // created player.
        mCurPlayer = player
        // The !! throws a NullPointerException if the inherited createPlayer returns null.
        return player!!
    }

    protected fun saveRecord(bookId: String, ttsProgress: TTSProgress, needUpload: Boolean, limitKey: String = "") {
        val list = mutableListOf<Observable<Any>>()
        list.forEach { observable ->
            if (limitKey.isBlank()) {
                observable.subscribeOn(WRSchedulers.background()).subscribe()
            } else {
                observable.compose(TransformerExitTenSecond(limitKey)).subscribe()
            }
        }
    }
}
