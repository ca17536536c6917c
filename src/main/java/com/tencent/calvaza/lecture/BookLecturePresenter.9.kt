package com.tencent.calvaza.lecture

import android.content.Context
import android.util.Log
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.util.WRLog

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BookLecturePresenter @JvmOverloads constructor(val mContext: Context) : BaseLecturePresenter(), TTSProxy, TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {

    private var audioProgressInfo: ProgressInfo? = null
    private var lastPlayChapter: ProgressInfo? = null
    private var lastPlayReview: ProgressInfo? = null
    private val TAG = BookLecturePresenter::class.java.simpleName
    private val startTime: Long = System.currentTimeMillis()
    companion object {

        var SHARE_INFINITE = 0
            private set

    }

    // Blank titles count as Chinese here
    private fun hasChinese(title: CharSequence): Boolean =
            title.isBlank() || title.any { c -> c in '\u4e00'..'\u9fa5' }

    // A title counts as English when it is not blank and has neither Chinese characters nor digits
    private fun isEnglishTitle(title: CharSequence?): Boolean =
            title != null && !hasChinese(title) && !title.any { c -> Character.isDigit(c) }

    override fun updatePageView(chapter: Chapter, speed: Int) {
        constructorData.chapterUid = chapter.chapterUid
        // Rebuild the iterator's queue only when nothing is playing, so an active playback queue
        // is not replaced.
        if (mAudioIterator != null && mAudioIterator?.getPlayingChapter() == null) {
            addDataToIterator(mAudioIterator, generateAudioDatas(chapterList))
        }
        // Clear the remembered review position, since a chapter page is now shown.
        lastPlayReview = null
        bindReviewModel(constructorData.bookId, chapter.chapterUid)
        reviewViewModel.syncReaderTips(constructorData.bookId, "tts")
        loadLectureItem()
        lectureView.toggleReviewSection(true)
        lectureView.renderPlayListCount(chapterList.size, 0)
        lectureView.renderTypeButtonView(true)
        lectureView.updateSpeedSettingView(ReaderSQLiteStorage.sharedInstance()!!.setting.baiduReadingSpeed, true)
        lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext, duration = audioDuration)
        lectureView.renderBookCoverInfoTextView(mBook!!, chapter)
        lectureView.renderBuyInfoButton(chapter, mBook!!)
        lectureView.hideLectureShareTips()
        // startTime is set when the presenter is built, so this logs the time since construction.
        WRLog.log(Log.INFO, TAG, """render chapter use time: ${System.currentTimeMillis() - startTime}""")
        // -1 means no start position was passed; any other value is a character offset that is
        // converted to play time from the speed and the title language.
        if (constructorData.posInChar != -1) {
            val audioItem = LectureAudioIterator.createAudioItem(chapter, bookId, book!!.title)
            // Without an audio id the chapter cannot play, so skip playback and the progress
            // restore.
            if (audioItem.audioId == null) {
                return
            }
            val offset = constructorData.posInChar
            val isEnglish = isEnglishTitle(chapter.title)
            val time = offset.worldToTime(speed, isEnglish)
            if (constructorData.autoPlay) {
                playAudio(0, constructorData.posInChar, true)
            } else {
                lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext, time, audioDuration)
                // The thumb uses the speed from TTSSetting rather than the speed argument.
                lectureView.updateProgressThumb(constructorData.posInChar.worldToTime(TTSSetting.instance.speed,
                        isEnglishTitle(chapter.title)), audioDuration)
            }
        } else if (constructorData.autoPlay) {
            playAudio(0)
        } else {
            // 当前章节直接用内存中的进度，否则从数据库读取播放记录
            val lastPlayChapter = lastPlayChapter
            // In-memory progress is used only when it belongs to this same chapter; otherwise the
            // database record is read.
            if (lastPlayChapter != null && lastPlayChapter.chapterUid == chapter.chapterUid) {
                val chapterOffset = audioProgressInfo!!.chapterOffset
                lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext,
                        chapterOffset.worldToTime(speed, chapter.title?.let { title -> hasChinese(title) } == false),
                        audioDuration)
            } else {
                // Read the saved record in the background and render on the main thread. A missing
                // record or missing TTS progress leaves the thumb at 0.
                Observable.fromCallable { mLectureReviewService.getLecturePlayRecord(bookId) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(WRSchedulers.background())
                        .subscribe { record ->
                            val time = record?.ttsProgress?.run {
                                /**
                                 * Saved progress from another chapter does not apply here, so this
                                 * chapter starts at 0.
                                 */
                                if (this.chapterUid != chapter.chapterUid) {
                                    0
                                } else {
                                    this.chapterPosInChar.worldToTime(speed, isEnglishTitle(chapter.title))
                                }
                            } ?: 0
                            WRLog.log(Log.DEBUG, TAG, ("""restore chapter progress: progress: $time, posInChar: """ + record?.ttsProgress?.chapterPosInChar))
                            lectureView.renderPlayController(chapter, mBook!!, mAudioPlayContext,
                                    time, audioDuration)
                        }
            }

        }
    }

    override fun gotoDeposit(extra: ReviewWithExtra?, value: Int) {

    }


}
