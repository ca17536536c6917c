/*
 * List row for a paid lecture. render() stores the item, builds a one-line title, hides the row
 * for a sold-out lecture that was not bought, then updates the status and listening progress.
 * getAudioId() falls back to the base class when no lecture is set.
 */
package com.tencent.calvaza.lecture.view

import android.content.Context
import android.view.View
import com.tencent.calvaza.lecture.model.PayLectureWithExtra

class LectureListItemView(context: Context) : BaseListItemView(context) {
    private var title = ""

    var payLecture: PayLectureWithExtra? = null

    override fun getAudioId(): String? {
        return payLecture?.audioId ?: super.getAudioId()
    }

    override fun setAudioId(id: String?) {}

    override fun renderLastPlay(endTime: Int) {
        if (payLecture == null || payLecture!!.lastPlayTime != endTime) payLecture?.lastPlayTime = endTime
        super.renderLastPlay(endTime)
    }

    override fun renderTitle() {
        titleTextView.text = title
    }

    fun render(payLectureWithExtra: PayLectureWithExtra) {
        payLecture = payLectureWithExtra

        // Newlines become spaces before trimming, e.g. "Part 1\nIntro " becomes "Part 1 Intro".
        title = payLectureWithExtra.title.replace("\n", " ").trim()

        // Hidden only when both values match: soldOut 1 with paid 1 stays visible.
        visibility = if (payLectureWithExtra.soldOut == 1 && payLectureWithExtra.paid == 0) View.GONE else View.VISIBLE

        // 更新状态信息，包括下载信息
        setTitleViewStatus(payLectureWithExtra.offlineStatus, false)

        // 更新收听进度
        renderLastPlay(payLectureWithExtra.lastPlayTime)
    }
}
