/*
 * Base for lecture audio iterators. It checks whether this instance is the iterator the global
 * AudioPlayService is running, and it publishes LectureOperation events through a BehaviorSubject.
 */
package com.tencent.calvaza.lecture.audio

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.lecture.model.LectureOperation
import rx.Observable
import rx.subjects.BehaviorSubject

abstract class NoBookAudioIterator : AudioIterable() {
    /**
     * A BehaviorSubject replays its latest value to each new subscriber.
     */
    protected val mLectureSubject: BehaviorSubject<LectureOperation> = BehaviorSubject.create<LectureOperation>()
    /**
     * Volatile makes writes from one thread visible to readers on other threads.
     */
    @Volatile
    protected var mIsInGetMemberShip = false

    abstract fun onMemberShipReceive()

    protected fun checkToAutoReceiveMemberShip() {
    }

    fun isCurAudioIterator(): Boolean {
        // This is an identity check, so an equal but different iterator instance does not count.
        return AudioPlayService.getCurAudioIter() != null &&
                AudioPlayService.getCurAudioIter() === this
    }

    fun isPlaying(): Boolean {
        return AudioPlayService.isGlobalPlaying() &&
                !AudioPlayService.isGlobalPaused() && isCurAudioIterator()
    }

    // emits even when nobody is subscribed
    protected fun lectureForceSubjectCall(operation: LectureOperation) {
        mLectureSubject.onNext(operation)
    }

    // emits only while there are subscribers
    protected fun lectureSubjectCall(operation: LectureOperation) {
        // When there are no observers, the operation is dropped and not cached for replay.
        if (mLectureSubject.hasObservers()) {
            mLectureSubject.onNext(operation)
        }
    }

    fun subscribeLectureOperation(): Observable<LectureOperation> {
        // Values are dropped when the subscriber cannot keep up. Each operation whose code is not
        // -1 is followed by an empty operation, so a later subscriber receives the empty one
        // rather than the operation already delivered.
        return mLectureSubject.onBackpressureDrop().doOnNext { op ->
            if (op.getOperation() != -1) {
                mLectureSubject.onNext(LectureOperation.createEmptyOperation())
            }
        }
    }

    companion object {
        private const val TAG = "NoBookAudioIterator"
    }
}
