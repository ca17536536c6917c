package com.tencent.calvaza.audio.view

import android.animation.TimeInterpolator
import android.view.animation.LinearInterpolator
import com.tencent.calvaza.audio.context.AudioPlayContext
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder

object AudioUIHelper {

    /**
     * The audio views animate their progress from the current position to the end over the time
     * left, so the value has to advance evenly with playback: linear.
     */
    @JvmField
    val DEFAULT_INTERPOLATOR: TimeInterpolator = LinearInterpolator()
    const val AUDIO_COLUMN_TYPE_PERSONAL = 0

    /**
     * Whether the audio is playing or loading in that context; loading counts as playing, as the
     * play buttons treat it (a click then pauses instead of starting a second play).
     */
    @JvmStatic
    fun isAudioInPlayOrLoadState(playContext: AudioPlayContext?, audioId: String?): Boolean {
        if (playContext == null || audioId.isNullOrEmpty()) {
            return false
        }
        val state = playContext.getPlayState(audioId)
        return state == AudioPlayState.Playing || state == AudioPlayState.Loading
    }
    /**
     * Whether the global player is playing (not paused) an audio of that book (a lecture of it, or
     * the book read aloud); the book covers then show their pause icon instead of the play icon.
     */
    @JvmStatic
    fun isBookLecturePlaying(bookId: String?): Boolean {
        if (bookId.isNullOrEmpty() || !AudioPlayService.isGlobalPlayingNotPaused()) {
            return false
        }
        return AudioPlayService.getCurrentAudioItem()?.bookId == bookId
    }

    /**
     * Whether the global player is playing (not paused) the audio of that review; the pay and
     * present records show a pause icon on it then.
     */
    @JvmStatic
    fun isReviewPlaying(reviewId: String?): Boolean {
        if (reviewId.isNullOrEmpty() || !AudioPlayService.isGlobalPlayingNotPaused()) {
            return false
        }
        return AudioPlayService.getCurrentAudioItem()?.reviewId == reviewId
    }

    @JvmStatic
    fun formatAudioLength2(milliSecond: Int): String = formatAudioLength2(milliSecond.toLong())

    @JvmStatic
    fun formatAudioLength2(milliSecond: Long): String {
        var i = 1000
        // Rounds to the nearest second, exact halves down: 1500 ms gives 1, 1501 ms gives 2.
        var second: Long = milliSecond / i + (if (milliSecond % i > i / 2) 1 else 0)
        val min: Long = second / 60
        // Minutes are never capped at 60: 3725 seconds formats as "62:05".
        if (min > 0) {
            second %= 60
        }
        val sb = StringBuilder()
        if (min < 10) {
            sb.append("0")
        }
        sb.append(min)
        sb.append(":")
        if (second < 10) {
            sb.append("0")
        }
        sb.append(second)
        return sb.toString()
    }

    /**
     * Whether an FM item is a famous speaker's lecture: an FM recording (type 14) of an audio
     * column of type 1 (0 is a personal column, 2 a reading column); those log their own events.
     */
    @JvmStatic
    fun isFamousLecture(review: ReviewWithExtra?): Boolean {
        return review != null && review.type == 14 && review.audioColumn?.type == 1
    }

    @JvmStatic
    fun isDirectGoLectureList(review: Review?): Boolean {
        return review != null && review.type == 15
    }

    /**
     * Same mm:ss format from whole seconds, without rounding: 605 gives "10:05".
     */
    fun formatAudioLength3(timeInSecond: Int): String {
        var second = timeInSecond
        var min = second / 60
        if (min > 0) {
            second %= 60
        }
        val sb = StringBuilder()
        if (min < 10) {
            sb.append("0")
        }
        sb.append(min)
        sb.append(":")
        if (second < 10) {
            sb.append("0")
        }
        sb.append(second)
        return sb.toString()
    }

    fun getLectureTitle(review: Review?): String {
        return getLectureTitle(review, true)
    }

    fun isReviewDeleteForceHidden(review: ReviewWithExtra): Boolean {
        // Hidden for type 15, or a non-draft type 14 review whose audio column has type 0.
        return if (review.type != 15 && (review.type != 14 || review.audioColumn?.type != 0 || review.isDraft)) {
            false
        } else true
    }

    /**
     * The title an audio review (an FM recording) shows: the same rule as a lecture's, its own
     * title on one line, else the (optional) user name, "讲" and the book title.
     */
    @JvmStatic
    @JvmOverloads
    fun getAudioTitle(review: Review?, defaultWithUserName: Boolean = true): String {
        return getLectureTitle(review, defaultWithUserName)
    }

    fun getLectureTitle(review: Review?, defaultWithUserName: Boolean): String {
        if (review == null) {
            return ""
        }
        // A null or empty title falls back to the optional user name, "讲", then the book title in
        // 《》.
        if (review.title == null || review.title.length == 0) {
            val title = StringBuilder()
            if (defaultWithUserName) {
                title.append(ServiceHolder.userHelper.getUserNameShowForMySelf(review.getAuthor()))
            }
            title.append("讲")
            if (review.getBook() != null) {
                title.append("《")
                title.append(review.getBook().getTitle())
                title.append("》")
            }
            return title.toString()
        }
        return review.title.replace("\n", " ")
    }
}
