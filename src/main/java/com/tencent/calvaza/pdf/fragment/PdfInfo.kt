/*
 * Holds the state of one open PDF: id, title, page counts and outline. The first read of
 * allBookMarks flattens bookMarks into a list of top-level entries, each followed by its direct
 * children and tagged LEVEL_ONE or LEVEL_TWO. That list is cached, so later changes to bookMarks
 * do not show up in it.
 */
package com.tencent.calvaza.pdf.fragment

import com.shockwave.pdfium.PdfDocument
import com.tencent.calvaza.pdf.PdfBookMark

class PdfInfo {
    var bookId: String = ""
    var bookTitle: String? = null
    var totalPage = 0
    var currentPage = 0
        set(value) {
            if (value != field) {
                field = value
            }
        }
    var bookMarks: List<PdfDocument.Bookmark>? = null
    var allBookMarks: List<PdfBookMark>? = null
        get() {
            if (field == null) {
                val result: MutableList<PdfBookMark> = mutableListOf()
                // Throws NullPointerException if bookMarks is still null at the first read;
                // entries nested below the second level are left out.
                val bookMarks = this.bookMarks!!
                for (bookmark in bookMarks) {
                    val pdfBookMarkLevel1 = PdfBookMark(bookmark)
                    pdfBookMarkLevel1.level = LEVEL_ONE
                    result.add(pdfBookMarkLevel1)
                    if (bookmark.hasChildren()) {
                        val children = bookmark.children
                        for (child in children) {
                            val pdfBookMarkLevel2 = PdfBookMark(child)
                            pdfBookMarkLevel2.level = LEVEL_TWO
                            result.add(pdfBookMarkLevel2)
                        }
                    }
                }
                field = result
            }
            return field
        }
        private set

    companion object {
        const val LEVEL_ONE = 1
        const val LEVEL_TWO = 2
    }
}
