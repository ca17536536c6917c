/*
 * Serialises reading-time and TTS progress reports per book and persists each pending report so it
 * can be recovered later. A lock*Report call stores a task record in per-book KV storage and then
 * goes through lock(bookId). That Observable emits at once, or waits in a per-book queue of
 * subjects until unLockOnTimeReportThread releases it. lockOffline first merges any leftover
 * persisted tasks into the local reading database, then waits until no book holds its lock. The
 * maps, flags and offline subject are shared mutable state, touched from work scheduled on
 * WRSchedulers.timeReportBackground().
 */
package com.tencent.calvaza.reportservice.model

import android.util.Log
import com.tencent.calvaza.kvDomain.generate.KVBookReportIdList
import com.tencent.calvaza.kvDomain.generate.KVBookReportList
import com.tencent.calvaza.kvDomain.generate.OfflineReadingInfoWithType
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import java.util.LinkedList
import java.util.Queue
import rx.Observable
import rx.subjects.PublishSubject

object ReportServiceManager {
    /**
     * Report type codes written into each persisted task's _reportType; the book, TTS and MP TTS
     * entry points use the first three.
     */
    const val REPORT_BOOK = 1
    const val REPORT_TTS = 2
    const val REPORT_MP_TTS = 3
    const val REPORT_LECTURE = 4
    const val TAG = "ReportServiceManager"
    /**
     * True once reSendTasksObs has flushed persisted tasks in the current resend interval. It is
     * reset when the interval elapses, and also set on error, so a failing flush is not retried
     * before the next interval.
     */
    private var hasInit: Boolean = false
    /**
     * While true, every lock taken with reportLock on waits in the book's queue. It is set when
     * offline work is released and cleared by unLockOfflineOnTimeReportThread.
     */
    private var offlineLock: Boolean = false
    /**
     * Subject that lockOffline's caller waits on when some book still holds its lock. It stays set
     * after emitting, so later lockOffline calls complete empty until
     * unLockOfflineOnTimeReportThread clears it.
     */
    private var offlineTask: PublishSubject<Unit>? = null
    /**
     * Wall-clock milliseconds of the last resend window start; 0 makes the first call always start
     * a flush.
     */
    private var lastResendTime: Long = 0
    /**
     * Per bookId, whether a report currently holds that book's lock; true stays set while
     * ownership passes to the next queued waiter.
     */
    private val locks: HashMap<String, Boolean> = hashMapOf()
    /**
     * FIFO of subjects waiting for each book's lock; each is released by exactly one poll in
     * unLock or unLockOfflineOnTimeReportThread.
     */
    private val taskLists: HashMap<String, Queue<PublishSubject<Unit>>> = hashMapOf()

    /**
     * A missing or false entry counts as unlocked, so an empty map yields true.
     */
    private fun checkTaskEmpty(): Boolean {
        val taskEmpty = locks.keys.all {
            val b = locks[it]
            b == null || !b
        }
        return taskEmpty
    }

    /**
     * Merges leftover persisted tasks of one book into its stored offline reading info. Every
     * task's readingTime is added to the total and to the hour bucket of its _recordTime. Position
     * and progress come from whichever is newer: with progressTime 1000 and the last task recorded
     * at 900, the stored progress and chapter position are kept.
     */
    private fun handleKvDataToDb(bookId: String, taskList: List<OfflineReadingInfoWithType>) {
        val offlineReadInfo = WRKotlinService.of(ReportService::class.java).getOfflineReadInfo(bookId)
        var readingTime = offlineReadInfo.readingTime
        taskList.forEach {
            readingTime += it.readingTime
            saveHoursTime(offlineReadInfo, it.readingTime, false, hourBeginTime(it._recordTime))
        }

        // getOrNull returns null for an empty list, so no progress or info is written when there
        // are no tasks.
        val lastPullInfo = taskList.getOrNull(taskList.size - 1)
        lastPullInfo?.let {
            val (progress, info) = if (offlineReadInfo.progressTime >= it._recordTime) {
                Pair(offlineReadInfo.progress, offlineReadInfo)
            } else {
                Pair(it.progress, it)
            }
            WRKotlinService.of(ReportService::class.java).updateLocalReadProgress(bookId, readingTime, progress)
            // The persisted total is clamped at 0 if the summed times came out negative.
            offlineReadInfo.readingTime = if (readingTime < 0) 0 else readingTime
            offlineReadInfo.progress = progress
            offlineReadInfo.inMyShelf = ServiceHolder.shelfService().isBookInMyShelf(bookId)
            offlineReadInfo.setIsLecture(false)
            WRKotlinService.of(ReportService::class.java).saveOfflineReadingInfo(offlineReadInfo, bookId, info.chapterUid, info.chapterIdx, info.chapterOffset, info.summary ?: "")
        }
    }

    /**
     * State is read and changed inside flatMap, so it happens at subscription time on the
     * subscriber's thread, not when lock is called. The book is marked locked in both branches.
     * The caller waits only when reportLock is on and offline work holds the lock, the book is
     * already locked, or others are queued.
     */
    private fun lock(bookId: String): Observable<Unit> {
        return Observable.just(Unit).flatMap {
            val reportLock = ReportService.reportLock()
            val queue = taskLists[bookId] ?: LinkedList<PublishSubject<Unit>>()
            val booleanValue = locks[bookId] ?: false
            locks[bookId] = true
            WRLog.log(Log.INFO, TAG, "lock $offlineLock $bookId $booleanValue ${queue.size} ${Thread.currentThread()}")
            when {
                reportLock && (offlineLock || booleanValue || queue.size != 0) -> {
                    PublishSubject.create<Unit>().apply {
                        queue.offer(this)
                        taskLists[bookId] = queue
                        // Compared with == so the possible-block log fires once, as the sixth
                        // waiter joins, not for every later one.
                        if (queue.size == 6) {
                            ReportService.logMayBlock(bookId)
                        }
                    }.observeOn(WRSchedulers.background())
                }
                else -> {
                    Observable.just(Unit)
                }
            }
        }
    }

    private fun reSendTasks() {
        reSendTasksObs().onErrorResumeNext(Observable.empty()).subscribeOn(WRSchedulers.timeReportBackground()).subscribe()
    }

    /**
     * Runs at most once per resendInterval. With interval 60000, last start 0 and now 70000, the
     * window restarts and hasInit is cleared. Every persisted book's tasks are then merged into
     * the database and its task list emptied, and finally the id list is cleared. Errors are
     * swallowed and a Unit is emitted so lockOffline still proceeds.
     */
    private fun reSendTasksObs(): Observable<Unit> {
        return Observable.fromCallable {
            val reportLock = ReportService.reportLock()
            val interval = ReportService.resendInterval()
            val now = System.currentTimeMillis()
            if (now - lastResendTime > interval) {
                lastResendTime = now
                hasInit = false
            }
            if (reportLock && !hasInit) {
                WRLog.log(Log.INFO, TAG, "start reSendTasks ${Thread.currentThread()}")
                var count: Int = 0
                val kvList = KVBookReportIdList()
                val bookIds: LinkedHashSet<String> = linkedSetOf()
                kvList.bookIdList.forEach {
                    val kvReportList = KVBookReportList(it)
                    val taskList = kvReportList.taskList
                    if (taskList.size == 0) {
                        removeKvBookId(it)
                    } else {
                        bookIds.add(it)
                    }
                    WRLog.log(Log.INFO, TAG, "init reSendReport $it ${taskList.size}")
                    count += taskList.size
                    handleKvDataToDb(it, taskList)
                    // Emptied right after merging so the same tasks are not added to reading time
                    // twice on a later flush.
                    kvReportList.taskList = mutableListOf()
                    kvReportList.update()
                }
                kvList.bookIdList = mutableListOf()
                kvList.update()
                ReportService.logResendSize(bookIds.size, count)
                hasInit = true
            }
        }.doOnError {
            hasInit = true
        }.onErrorResumeNext{Observable.just(Unit)}
    }

    /**
     * Read-modify-write of the whole id list in KV.
     */
    private fun removeKvBookId(bookId: String) {
        val kvList = KVBookReportIdList()
        val bookIds = kvList.bookIdList
        bookIds.remove(bookId)
        kvList.bookIdList = bookIds
        WRLog.log(Log.INFO, TAG, "unLock bookIds ${bookIds.size}")
        kvList.update()
    }

    /**
     * Nothing is persisted when bookId is null. The id list is deduplicated with distinct, so a
     * book appears once however many tasks it has. Tasks are appended, keeping the order that
     * unLock relies on.
     */
    private fun saveTaskToKv(readingInfo: OfflineReadingInfoWithType) {
        readingInfo.bookId?.let { bookId ->
            val kvList = KVBookReportList(bookId)
            val kvIdList = KVBookReportIdList()
            val bookIds = kvIdList.bookIdList
            bookIds.add(bookId)
            kvIdList.bookIdList = bookIds.distinct().toMutableList()
            WRLog.log(Log.INFO, TAG, "saveTaskToKv bookIds ${kvIdList.bookIdList.size}")
            kvIdList.update()
            val tasks = kvList.taskList
            tasks.add(readingInfo)
            kvList.taskList = tasks
            WRLog.log(Log.INFO, TAG, "saveTaskToKv tasks ${readingInfo.bookId} ${tasks.size}")
            kvList.update()
        }
    }

    /**
     * Drops the oldest persisted task, matching the FIFO order in which tasks were saved, and
     * removes the book id once none remain. With no waiter the book is unlocked; a pending
     * offlineTask is then released, but only if every book is unlocked. Otherwise the next waiter
     * is released and locks stays true, handing the lock straight to it.
     */
    private fun unLock(bookId: String) {
        val queue = taskLists[bookId] ?: LinkedList<PublishSubject<Unit>>()
        val kvList = KVBookReportList(bookId)
        val taskList = kvList.taskList
        if (taskList.size > 0) {
            taskList.removeAt(0)
        }
        kvList.taskList = taskList
        if (taskList.isEmpty()) {
            removeKvBookId(bookId)
        }
        WRLog.log(Log.INFO, TAG, "unLock tasks $bookId ${taskList.size}")
        kvList.update()
        if (queue.size == 0) {
            locks[bookId] = false
            offlineTask?.let {
                if (checkTaskEmpty()) {
                    offlineLock = true
                    it.onNext(Unit)
                    it.onCompleted()
                }
            }
        } else {
            queue.poll().apply {
                this?.onNext(Unit)
                this?.onCompleted()
            }
        }
        WRLog.log(Log.INFO, TAG, "unlock $bookId ${locks[bookId]}  ${queue.size} ${Thread.currentThread()}")
    }

    /**
     * lock KV
     * */
    fun lockBookReport(bookId: String,
                       chapterUid: Int,
                       chapterIdx: Int,
                       reviewId: String,
                       chapterOffset: Int,
                       readingTime: Long,
                       chapterProgress: Int,
                       progress: Int,
                       summary: String,
                       curType: String? = null): Observable<Unit> {
        // reportLock is read at subscription. When it is off, nothing is persisted and a Unit is
        // emitted at once. When it is on, the task is saved to KV before waiting for the lock, so
        // an unfinished report survives for reSendTasksObs.
        return Observable.fromCallable { ReportService.reportLock() }
                .observeOn(WRSchedulers.timeReportBackground())
                .doOnNext {
                    if (it) {
                        WRLog.log(Log.INFO, TAG, "lockBookReport $bookId $chapterUid $readingTime")
                        saveTaskToKv(OfflineReadingInfoWithType().apply {
                            _reportType = REPORT_BOOK
                            _reviewId = reviewId
                            _chapterProgress = chapterProgress
                            // Used later by handleKvDataToDb for the hour bucket and for choosing
                            // between stored and task progress.
                            _recordTime = System.currentTimeMillis()
                            _curType = curType
                            this.bookId = bookId
                            this.chapterUid = chapterUid
                            this.chapterIdx = chapterIdx
                            this.chapterOffset = chapterOffset
                            this.readingTime = readingTime
                            this.summary = summary
                            this.progress = progress
                        })
                    }
                }
                .flatMap { if (it) lock(bookId) else Observable.just(Unit) }
                .onErrorResumeNext{
                    WRLog.log(Log.ERROR, TAG, "lockBookReport $bookId error", it)
                    Observable.just(Unit)
                }
    }

    /**
     * lock KV
     * */
    fun lockMPTTSReport(bookId: String,
                        reviewId: String,
                        readTime: Long,
                        chapterProgress: Int,
                        wordCount: Int): Observable<Unit> {
        // Same flow as lockBookReport, but the task records TTS time and word count under
        // REPORT_MP_TTS.
        return Observable.fromCallable { ReportService.reportLock() }
                .observeOn(WRSchedulers.timeReportBackground())
                .doOnNext {
                    if (it) {
                        WRLog.log(Log.INFO, TAG, "lockMPTTSReport $bookId $readTime")
                        saveTaskToKv(OfflineReadingInfoWithType().apply {
                            _reportType = REPORT_MP_TTS
                            _chapterProgress = chapterProgress
                            _reviewId = reviewId
                            _wordCount = wordCount
                            _recordTime = System.currentTimeMillis()
                            this.bookId = bookId
                            this.ttsTime = readTime
                        })
                    }
                }
                .flatMap { if (it) lock(bookId) else Observable.just(Unit) }
                .onErrorResumeNext{
                    WRLog.log(Log.ERROR, TAG, "lockMPTTSReport $bookId error", it)
                    Observable.just(Unit)
                }
    }

    /**
     * offline lock
     * */
    fun lockOffline(): Observable<Unit> {
        // Flushes leftover persisted tasks first, then decides. Without reportLock it emits at
        // once. If an offline wait already exists it completes without emitting, so downstream
        // work is skipped. When no book is locked it takes the offline lock and emits. Otherwise
        // it waits on a new subject released by the last unLock.
        return Observable.just(Unit)
                .observeOn(WRSchedulers.timeReportBackground())
                .flatMap {
                    reSendTasksObs()
                }
                .flatMap {
                    val reportLock = ReportService.reportLock()
                    WRLog.log(Log.INFO, TAG, "lockOffline $offlineLock ${offlineTask == null} ${checkTaskEmpty()} ${Thread.currentThread()}")
                    when {
                        !reportLock -> Observable.just(Unit)
                        offlineTask != null -> Observable.empty<Unit>()
                        checkTaskEmpty() -> {
                            offlineLock = true
                            Observable.just(Unit)
                        }
                        else -> {
                            offlineTask = PublishSubject.create()
                            offlineTask!!.observeOn(WRSchedulers.background())
                        }
                    }
                }
    }

    /**
     * lock KV
     * */
    fun lockTTSReport(
            bookId: String,
            chapterUid: Int,
            chapterIdx: Int,
            chapterOffset: Int,
            ttsTime: Long,
            chapterProgress: Int,
            progress: Int,
            summary: String,
            ttsVoiceType: Int): Observable<Unit> {
        // Same flow as lockBookReport, stored as REPORT_TTS with ttsTime and voice type;
        // currentProgress is set equal to progress.
        return Observable.fromCallable { ReportService.reportLock() }
                .observeOn(WRSchedulers.timeReportBackground())
                .doOnNext {
                    if (it) {
                        WRLog.log(Log.INFO, TAG, "lockTTSReport $bookId $chapterUid $ttsTime")
                        saveTaskToKv(OfflineReadingInfoWithType().apply {
                            _reportType = REPORT_TTS
                            _chapterProgress = chapterProgress
                            _ttsVoiceType = ttsVoiceType
                            _recordTime = System.currentTimeMillis()
                            this.bookId = bookId
                            this.chapterUid = chapterUid
                            this.chapterIdx = chapterIdx
                            this.chapterOffset = chapterOffset
                            this.ttsTime = ttsTime
                            this.summary = summary
                            this.progress = progress
                            this.currentProgress = progress
                        })
                    }
                }
                .flatMap { if (it) lock(bookId) else Observable.just(Unit) }
                .onErrorResumeNext{
                    WRLog.log(Log.ERROR, TAG, "lockTTSReport $bookId error", it)
                    Observable.just(Unit)
                }
    }

    /**
     * Clears the offline state first, so lock calls after this point are no longer held back by
     * offlineLock. Each book's queue then has its head waiter released, one per book.
     */
    fun unLockOfflineOnTimeReportThread() {
        Observable.fromCallable {
            offlineLock = false
            offlineTask = null
        }.doOnNext {
            val reportLock = ReportService.reportLock()
            if (reportLock) {
                WRLog.log(Log.INFO, TAG, "unLockOffline $hasInit ${Thread.currentThread()}")
                taskLists.keys.forEach {
                    taskLists[it]?.poll().apply {
                        this?.onNext(Unit)
                        this?.onCompleted()
                    }
                }
            }
        }.onErrorResumeNext(Observable.empty()).subscribeOn(WRSchedulers.timeReportBackground()).subscribe()
    }

    /**
     * reportLock is checked on the caller's thread, and unLock runs only when it is on. That
     * unLock runs on the time-report scheduler and releases the book's next waiter or clears its
     * lock.
     */
    fun unLockOnTimeReportThread(bookId: String) {
        val reportLock = ReportService.reportLock()
        if (reportLock) {
            Observable.fromCallable {
                unLock(bookId)
            }.onErrorResumeNext(Observable.empty()).subscribeOn(WRSchedulers.timeReportBackground()).subscribe()
        }
    }
}
