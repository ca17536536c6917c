/*
 * A subclass of the profile grid that overrides onRender to set each cover's centre icon from the
 * book's shelfType and the lecture's playback state.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.bookshelf.view.BaseShelfItemView

class ProfileVPagerLectureView constructor(context: Context) : ProfileVPagerBaseView(context) {

    override fun onRender(itemView: BaseShelfItemView, book: ShelfBook?) {
        // 封面中心图标随播放状态变化
        val status = if (book != null && book.shelfType == 1) {
            val audioPlaying = AudioUIHelper.isBookLecturePlaying(book.bookId)
            if (audioPlaying) 2 else 1
        } else 0
        itemView.bookCoverView.showCenterIcon(status, 1)
    }
}
