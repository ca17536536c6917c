/*
 * Keeps a cache of underline bookmarks for the review's book, loads it from NoteService when
 * needed, and offers it as Rx streams: highlight entries for a web page and range notes. Adding an
 * underline first drops cached underlines that lie inside the new range and caches a locally built
 * note. It then deletes the dropped ids, adds the underline and reloads the cache on a background
 * thread. On the main thread it swaps the local note for the stored one. Removals take the entry
 * out of the cache first and then delete through the service in the background, logging any
 * failure. Each read or write of the cache synchronizes on this instance.
 */
package com.tencent.calvaza.mp

import android.annotation.SuppressLint
import android.util.Log
import com.google.common.collect.Lists
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.BookMarkNote
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.reader.plugin.underline.UnderlineStyle
import com.tencent.calvaza.reader.plugin.underline.UnderlineUIData
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.model.MpJsNote
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@SuppressLint("CheckResult")
class MpUnderlineActionImpl(private val mReview: ReviewWithExtra) {
    companion object {
        private const val TAG = "MpUnderlineActionImpl"
    }

    /**
     * An empty list counts as not loaded, so a book with no underlines is fetched again on every
     * call.
     */
    private val mUnderLineInMp: MutableList<BookMarkNote> = ArrayList()

    /**
     * Returns the live cached list rather than a copy, so callers iterate it under the same lock.
     * The service call runs while the lock is held, which blocks other cache users until it
     * returns.
     */
    private fun getMpUnderlinesInMp(forceUpdate: Boolean = false): MutableList<BookMarkNote> {
        synchronized(this) {
            if (mUnderLineInMp.size <= 0 || forceUpdate) {
                val underLinesInMp = WRKotlinService.of(NoteService::class.java).getUnderLinesInMp(mReview.belongBookId)
                mUnderLineInMp.clear()
                mUnderLineInMp.addAll(underLinesInMp)
            }
            return mUnderLineInMp
        }
    }

    /**
     * No subscribeOn is applied here, so the load runs on whatever scheduler the subscriber
     * chooses.
     */
    fun getMyUnderlineForJs(): Observable<MutableList<MpJsNote>> {
        return Observable.fromCallable {
            getMpUnderlinesInMp()
        }.map {
            val result = Lists.newArrayList<MpJsNote>()
            synchronized(this) {
                it.forEach {
                    // The cache holds the whole book's underlines, so only those tied to this
                    // review become highlights.
                    if (it.refMpReviewId == mReview.reviewId) {
                        val mpWebNote = MpJsNote()
                        mpWebNote.start = it.rangeStart
                        mpWebNote.end = it.rangeEnd
                        mpWebNote.type = "highlight"
                        mpWebNote.id = it.bookMarkId
                        mpWebNote.mySelf = true
                        result.add(mpWebNote)
                    }
                }
            }
            result
        }
    }

    /**
     * Unlike getMyUnderlineForJs, this applies no review filter and copies every cached bookmark
     * of the book.
     */
    fun getMyUnderlineNote(): Observable<MutableList<RangeNote>> {
        return Observable.fromCallable {
            getMpUnderlinesInMp()
        }.map {
            synchronized(this) {
                ArrayList<RangeNote>().also { list ->
                    it.forEach { origin ->
                        list.add(origin)
                    }
                }
            }
        }
    }

    /**
     * Matches only exact bounds: a highlight at 10-20 does not match a query for 10-19.
     */
    fun hasUnderLine(start: Int, end: Int): Observable<Boolean> {
        return getMyUnderlineForJs().map {
            it.filter { it.start == start && it.end == end }
        }.map {
            it.isNotEmpty()
        }
    }

    /**
     * Runs synchronously on the caller's thread up to the point where newUnderline is called,
     * including a possible first cache load.
     */
    fun newUnderline(uiStart: Int, uiEnd: Int, markText: String, completeAction: ((() -> Unit)?) = null) {
        val style = UnderlineStyle.lastStyle().styleId
        val removeUnderlineIds: ArrayList<String> = ArrayList()
        getMpUnderlinesInMp().also {
            synchronized(this) {
                it.forEach { bookmark ->
                    if (uiStart <= bookmark.rangeStart && uiEnd >= bookmark.rangeEnd) {
                        removeUnderlineIds.add(bookmark.bookMarkId)
                    }
                }
                it.removeAll { bookMarkNote ->
                    removeUnderlineIds.contains(bookMarkNote.bookMarkId)
                }
            }
        }.also { list ->
            val note = BookMarkNote().also {
                it.bookId = mReview.belongBookId
                it.bookMarkId = WRKotlinService.of(NoteService::class.java).generateBookMarkId()
                it.type = 1
                it.style = style
                it.range = UnderlineUIData(it, uiStart, uiEnd).let { data ->
                    val sb: StringBuilder = StringBuilder().append(uiStart)
                    // For uiStart 12 and uiEnd 40, the range is written as "12-40". When endPos is
                    // below startPos, only "12" is written.
                    if (data.endPos >= data.startPos) {
                        sb.append("-").append(uiEnd)
                    }
                    sb.toString()
                }
                it.markText = markText
                it.parseRange()
            }
            synchronized(this) {
                // Caching the local note right away lets hasUnderLine and the highlight stream see
                // it before the service work finishes.
                list.add(note)
            }
            // The ids collected above are passed on so the service deletes them before the new
            // underline is added.
            newUnderline(note.bookMarkId, note.range, markText, style, removeUnderlineIds, completeAction)
            WRLog.log(Log.VERBOSE, TAG, "newUnderline:${note.bookId}, ${note.markText}," + "$uiStart,$uiEnd,$style")
        }
    }

    fun removeUnderline(note: BookMarkNote) {
        // The service deletion is started only if the note was actually in the cache, matched by
        // equality. Errors are logged and turned into an empty stream.
        if (synchronized(this) {
                    mUnderLineInMp.remove(note)
                }) {
            Observable.fromCallable {
                WRKotlinService.of(NoteService::class.java)
                        .removeUnderLines(Lists.newArrayList(note.bookMarkId))
            }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
                WRLog.log(Log.ERROR, TAG, "removeUnder failed", it)
                Observable.empty()
            }.subscribe()
        }
    }

    /**
     * 同步公众号的划线列表。
     */
    fun syncMpUnderlines(): Observable<Boolean> =
            WRKotlinService.of(NoteService::class.java).syncBookMarkList(mReview.belongBookId)
                    .map {
                        // True only when the sync result exists and has content.
                        !(it == null || it.isContentEmpty())
                    }
                    .doOnNext {
                        if (it) {
                            // The cache is force-reloaded only after a sync that returned content.
                            // Any error yields false instead of failing the stream.
                            getMpUnderlinesInMp(true)
                        }
                    }
                    .onErrorResumeNext(Observable.just(false))

    /**
     * Removes only the first cached entry whose bounds match exactly. The report and the deletion
     * then run on a background thread.
     */
    fun removeUnderline(start: Int, end: Int) {
        var note: BookMarkNote? = null
        synchronized(this) {
            val iterator = mUnderLineInMp.iterator()
            while (iterator.hasNext()) {
                val origin = iterator.next()
                if (origin.rangeStart == start && origin.rangeEnd == end) {
                    iterator.remove()
                    note = origin
                    break
                }
            }
        }
        note?.also { removed ->
            Observable.fromCallable {
                val reviewId = mReview.reviewId
                BusLog.MpReading.removeUnderline.contentReport("article_id:" + reviewId + "&bookMark_id:" + removed.bookMarkId)
                WRKotlinService.of(NoteService::class.java)
                        .removeUnderLines(Lists.newArrayList(removed.bookMarkId))
            }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
                WRLog.log(Log.ERROR, TAG, "removeUnder failed", it)
                Observable.empty()
            }.subscribe()
        }
    }

    /**
     * The chain runs in this order: delete the swallowed ids, add the new underline with the
     * article's reference info, then force-reload the cache. getMpUnderlinesInMp(true) is called
     * as soon as addMpUnderLine returns.
     */
    private fun newUnderline(bookMarkId: String,
                             range: String,
                             markText: String,
                             style: Int,
                             removeUnderlineIds: List<String>,
                             completeAction: ((() -> Unit)?) = null) {
        Observable.just(removeUnderlineIds).map {
            WRKotlinService.of(NoteService::class.java)
                    .removeUnderLines(removeUnderlineIds)
            bookMarkId
        }.flatMap {
            RefMpInfo().also {
                it.reviewId = mReview.reviewId
                it.title = mReview.mpInfo?.title
                it.cover = mReview.mpInfo?.cover
                it.createTime = mReview.mpInfo?.createTime
            }.let {
                WRKotlinService.of(NoteService::class.java)
                        .addMpUnderLine(mReview.belongBookId,
                                bookMarkId,
                                mReview.reviewId,
                                range,
                                markText,
                                style,
                                it)
            }.apply {
                getMpUnderlinesInMp(true)
            }
        }.subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // A blank bookmark id reaches neither subscriber callback.
                    !(it.isNullOrBlank())
                }
                .subscribe({
                               val underline = WRKotlinService.of(NoteService::class.java).getUnderline(it)
                               // If the stored underline cannot be read back, the provisional note
                               // stays in the cache and completeAction is not called.
                               if (underline == null || underline.bookMarkId.isNullOrBlank()) {
                                   WRLog.log(Log.ERROR, TAG, "addUnderlineAction failed note is null")
                                   return@subscribe
                               }
                               val note = BookMarkNote().apply {
                                   this.cloneFrom(underline)
                                   this.parseRange()
                               }
                               synchronized(this) {
                                   val iterator = mUnderLineInMp.iterator()
                                   while (iterator.hasNext()) {
                                       val origin = iterator.next()
                                       // Removes the first entry that shares either bound with the
                                       // stored note, normally the provisional one. For example, a
                                       // local 12-40 entry is replaced when the stored 12-40
                                       // arrives. The stored version is then added.
                                       if (origin.rangeStart == note.rangeStart || origin.rangeEnd == note.rangeEnd) {
                                           iterator.remove()
                                           break
                                       }
                                   }
                                   mUnderLineInMp.add(note)
                               }
                               completeAction?.invoke()
                           }, {
                               // The error path still calls completeAction, so the caller is
                               // notified even when adding fails.
                               completeAction?.invoke()
                               WRLog.log(Log.ERROR, TAG, "addUnderlineAction failed", it)
                           })
    }
}
