/*
 * Loads and saves one lecture outline per book in the local LectureOutline table. Reads fall back
 * to a new outline that is not saved when no row matches, so callers never get null. Uploads
 * assign a local id when one is missing, then write the outline.
 */
package com.tencent.calvaza.review.lecture.model

import com.tencent.calvaza.model.CalvaZaKotlinService
import com.tencent.calvaza.model.domain.LectureOutline
import com.tencent.calvaza.model.domain.OfflineDomain

class LectureOutlineService : CalvaZaKotlinService() {
    /**
     * 保存课程大纲
     * outlineId 为空时先生成本地 id
     */
    fun uploadLectureOutline(lectureOutline: LectureOutline): LectureOutline {
        // Only a null or empty id is replaced; an existing one is kept as is.
        if (lectureOutline.outlineId.isNullOrEmpty()) {
            lectureOutline.outlineId = OfflineDomain.generateLocalId("LectureOutline")
        }
        lectureOutline.updateOrReplaceAll(writableDatabase)
        return lectureOutline
    }

    fun safeCreateLectureOutline(bookId: String) = LectureOutline().apply {
        outlineId = OfflineDomain.generateLocalId("LectureOutline")
        this.bookId = bookId
        htmlContent = ""
    }

    fun getLectureOutlineByBookId(bookId: String): LectureOutline {
        // Blank ids such as "" or "  " all map to DEFAULT_WITHOUT_BOOK_ID, so outlines without a
        // book share one key.
        val realBookId = if (bookId.isBlank()) DEFAULT_WITHOUT_BOOK_ID else bookId
        val cursor = writableDatabase.rawQuery(
            sqlQueryOutlineByBookId,
            arrayOf(realBookId)
        )
        // A null cursor, or one with no row, yields a fresh outline for realBookId with empty html
        // that is not written to the database here.
        return cursor?.use {
            safeCreateLectureOutline(realBookId).apply {
                if (it.moveToFirst())
                    convertFrom(cursor)
            }
        } ?: safeCreateLectureOutline(realBookId)
    }

    companion object {
        // bookId 为空时使用的默认值
        const val DEFAULT_WITHOUT_BOOK_ID = "DEFAULT_WITHOUT_BOOK_ID"

        private val sqlQueryOutlineByBookId = "SELECT " + LectureOutline.getAllQueryFields() +
                " FROM LectureOutline WHERE LectureOutline.offline < 3 AND LectureOutline.bookId = (?) "
    }
}
