package com.tencent.calvaza.lecture.model

import com.qmuiteam.qmui.widget.section.QMUISection
import com.tencent.calvaza.model.domain.Chapter

class LectureChapter : Chapter(), QMUISection.Model<LectureChapter> {

    /**
     * Where listening last stopped in this chapter, as the chapter list shows it; -1 (never
     * played) hides the line, as in PayLectureWithExtra.
     */
    var lastPlayTime: Int = -1

    /**
     * A null or blank bookId marks a chapter as empty.
     */
    fun isEmpty(): Boolean = this.bookId.isNullOrBlank() == true

    override fun cloneForDiff(): LectureChapter = this.clone() as LectureChapter

    /**
     * Chapters are the same item when their chapterUid matches; null never matches.
     */
    override fun isSameItem(other: LectureChapter?): Boolean = other != null && this.chapterUid == other.chapterUid

    /**
     * Content is equal only when title and paid both match; null never matches.
     */
    override fun isSameContent(other: LectureChapter?): Boolean = this.title == other?.title && (other != null && this.paid == other.paid)

}
