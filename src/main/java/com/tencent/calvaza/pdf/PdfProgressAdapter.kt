/*
 * Page and chapter info for progress; defaults return null or -1.
 */
package com.tencent.calvaza.pdf

interface PdfProgressAdapter {
    fun getChapterTitle(currentPage: Int): String? {
        return null
    }

    fun getCurrentPage(): Int {
        return -1
    }

    fun getPageCount(): Int {
        return -1
    }
}
