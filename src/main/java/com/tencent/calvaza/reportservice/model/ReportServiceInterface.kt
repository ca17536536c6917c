/*
 * Defines the contract for a report service: syncing and uploading reading progress and time,
 * marking books finished, reading local and remote progress, and resending offline reading
 * records. Most calls return RxJava 1 Observables. The local progress lookups, isReading and the
 * two Unit-returning methods answer directly. The Cursor helpers are member extensions, so they
 * can be called only where an instance of this interface is in scope.
 */
package com.tencent.calvaza.reportservice.model

import android.database.Cursor

import com.tencent.calvaza.kvDomain.customize.progress.ProgressInfo
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.reportservice.domain.ProgressResult

import rx.Observable

interface ReportServiceInterface {

    /**
     * Overrides inherit the default of false for fromPdf and may not declare their own.
     */
    fun syncProgressAndReadingData(bookId: String, fromPdf: Boolean = false): Observable<ProgressResult>

    fun updateMpTTSTime(bookId: String, reviewId: String, ttsTime: Long, chapterProgress: Int, wordCount: Int): Observable<BooleanResult>

    fun updateReadProgress(bookId: String, chapterUid: Int, chapterIdx: Int, reviewId: String, chapterOffset: Int, readingTime: Long, chapterProgress: Int, progress: Int, currentProgress: Int, summary: String, curType: String? = null): Observable<BooleanResult>

    fun markFinishReading(bookId: String, chapterUid: Int, chapterIdx: Int, chapterOffset: Int, summary: String, readTime: Int): Observable<BooleanResult>

    fun forceMarkFinishReading(bookId: String, finished: Boolean): Observable<BooleanResult>

    fun getLocalReadProgress(bookId: String): ProgressInfo?

    fun getLocalAudioProgress(bookId: String): ProgressInfo?

    fun getProgress(bookId: String): Observable<ProgressInfo>

    fun getPdfProgress(bookId: String): Observable<ProgressInfo?>

    fun isReading(bookExtra: BookExtra?): Boolean

    fun syncProgress(bookId: String, waitUserVid: Boolean): Observable<Boolean>

    fun resendOfflineReadingInfos()

    fun reportBookAction(bookId: String, action: String, source: String, bookType: Int)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    /**
     * The lambda parameter keeps this distinct from Cursor's own no-argument moveToFirst().
     */
    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)
}
