/*
 * Lets a lecture screen play, toggle or seek an mp audio, using mAudioPlayContext, mpAudioIterator
 * and bookId from BookLectureBaseData. safeSeekMp seeks by the review id and, when autoStart is
 * set, passes the same id and start time to playAudio, which decides between toggling the current
 * item and starting a new one.
 */
package com.tencent.calvaza.lecture.action

import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.review.model.ReviewWithExtra

/**
 * Description:mp播放相关操作
 *
 */

interface MpLecturePlayAction : BookLectureBaseData {

    val audioPlayUI: AudioPlayUi?

    /**
     * 播放音频；若当前正在播放同一音频且进度一致，则切换播放状态
     *
     * @param audioId 音频id
     * @param elapsed 播放进度
     * @param chapterPosInChar 章节内字符位置
     */
    fun playAudio(audioId: String, elapsed: Int, chapterPosInChar: Int) {
        val curAudioItem = mAudioPlayContext.currentAudioItem
        val curAudioPlayer = AudioPlayService.getCurAudioPlayer()
        val mediaPlayerRef = curAudioPlayer?.elapsed
        // Toggling needs all of these: the iterator is the one currently playing, the current item
        // belongs to this book and is the same audio, and the player's elapsed equals the
        // requested elapsed; elapsed 3000 against a player at 2990 falls through to play.
        if (mpAudioIterator != null && mpAudioIterator!!.isCurPlayLectureAudioIterator
                && curAudioItem != null && curAudioItem.bookId == bookId
                && curAudioItem.isSameAudio(audioId) && mediaPlayerRef != null
                && mediaPlayerRef == elapsed) {
            mAudioPlayContext.toggle(audioId)
        } else {
            // If the iterator is null or has no item for audioId, nothing is played.
            val audioItem = if (mpAudioIterator == null) null else mpAudioIterator!!.getAudioItem(audioId)
            if (audioItem != null) {
                audioItem.chapterPosInChar = chapterPosInChar
                mAudioPlayContext.play(audioItem, audioPlayUI)
            }
        }
    }

    /**
     * 安全seek
     */
    fun safeSeekMp(
            review: ReviewWithExtra,
            startTime: Int,
            chapterPosInChar: Int,
            autoStart: Boolean
    ) {
        val waveId = review.reviewId.toString()
        mAudioPlayContext.seek(waveId , startTime.toLong())
        if (autoStart) {
            playAudio(waveId, startTime, chapterPosInChar)
        }
    }

}
