/*
 * Chooses how to upload reading progress from a list of bodies. With more than one body, it
 * converts each into a BaseBookReadPostBody, sends them in one batch, and passes the result to
 * UpdateProgressResultFunc for local cleanup. With one body, it calls either the not-in-shelf
 * endpoint or one of two in-shelf endpoints. Every path signs the request with READ_TROUBLE, a
 * server timestamp and a nonce.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.book.domain.BaseBookReadPostBody
import com.tencent.calvaza.model.domain.BookReadPostBody
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.Observable
import rx.functions.Func1

/**
 * 更新阅读进度，上报数据
 *
 */
internal class UpdateProgressFunc(
        val service: ReportService, private val reviewId: String,
        private val ttsVoiceType: Int, private val progress: Int,
        private val chapterProgress: Int, private val isLecture: Boolean
) : Func1<List<BookReadPostBody>, Observable<BooleanResult>> {
    /**
     * Only a size greater than 1 takes the batch path, so a single body always goes through the
     * per-book endpoints.
     */
    override fun call(bodies: List<BookReadPostBody>): Observable<BooleanResult> {
        val observable: Observable<BooleanResult>
        // A size of 0 falls into the else branch, where bodies[0] throws
        // IndexOutOfBoundsException, so callers must pass at least one body.
        if (bodies.size > 1) {
            val postBodiesAfterFilter: MutableCollection<BaseBookReadPostBody> = ArrayList(bodies.size)
            for (body in bodies) {
                // Each copy is seeded with bookId and bookVersion, and convertFrom then fills the
                // remaining fields from the source body.
                val postBody = BaseBookReadPostBody(body.bookId, body.bookVersion)
                postBody.convertFrom(body)
                postBodiesAfterFilter.add(postBody)
            }
            val newPostBodies: MutableList<BaseBookReadPostBody> = ArrayList(postBodiesAfterFilter)
            newPostBodies.addAll(bodies)
            val timestamp: Long = service.getServiceTimestamp()
            // The nonce is drawn from 0 to 999. Together with the timestamp, it goes both into the
            // signature and into the request, so the three values must travel together.
            val nonce: Int = service.mSecureRandom.nextInt(1000)
            val secretStr: String = service.getAntiReplaySignature(ReportService.READ_TROUBLE, timestamp, nonce)
            observable = service.batchUploadProgress(newPostBodies, timestamp,
                    nonce, secretStr).flatMap(UpdateProgressResultFunc(this, newPostBodies))
        } else {
            // On the single-body path, the timestamp, nonce and signature are computed separately
            // from the batch branch.
            val body = bodies[0]
            val timestamp: Long = service.getServiceTimestamp()
            val nonce: Int = service.mSecureRandom.nextInt(1000)
            val secretStr: String = service.getAntiReplaySignature(ReportService.READ_TROUBLE, timestamp, nonce)
            // A chapterUid of Int.MIN_VALUE selects ReadBookNotInShelf. That call receives the
            // review id, reading times and voice type but no chapter, offset, progress or summary.
            if (body.chapterUid == Int.MIN_VALUE) {
                observable = service.ReadBookNotInShelf(body.bookId, reviewId, body.readingTime,
                        body.ttsTime, body.lectureTime, body.novelTime,
                        ttsVoiceType, timestamp, nonce, secretStr)
            } else if (progress < 0) {
                // A negative constructor progress selects this overload, which sends no overall
                // progress and only chapterProgress clamped to 0..100. For example, 130 is sent as
                // 100 and -3 as 0.
                observable = service.ReadBookInShelf(body.bookId,
                        body.chapterUid, body.chapterIdx, reviewId,
                        body.chapterOffset.toInt(), Math.max(0, Math.min(100, chapterProgress)),
                        body.readingTime,
                        body.ttsTime,
                        body.lectureTime,
                        body.novelTime,
                        body.appId,
                        body.bookVersion,
                        body.summary,
                        if (isLecture) 1 else 0,
                        ttsVoiceType,
                        timestamp,
                        nonce,
                        secretStr,
                        body.storyFeed)
            } else {
                // When the constructor progress is non-negative, the value sent is
                // body.progress, not the constructor's progress. isLecture is sent as 1 or 0.
                observable = service.ReadBookInShelf(
                        body.bookId,
                        body.chapterUid,
                        body.chapterIdx,
                        reviewId,
                        body.chapterOffset.toInt(),
                        body.readingTime,
                        body.ttsTime,
                        body.lectureTime,
                        body.novelTime,
                        Math.max(0, Math.min(100, chapterProgress)),
                        body.progress,
                        body.appId,
                        body.bookVersion,
                        body.summary,
                        if (isLecture) 1 else 0,
                        ttsVoiceType,
                        timestamp,
                        nonce,
                        secretStr,
                        body.storyFeed)
            }
        }
        return observable
    }
}
