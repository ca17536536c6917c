/*
 * Finds every occurrence of a keyword in one chapter of a book and returns the snippets that hold
 * it. For TXT books it reads the chapter's own storage file. For other books it uses the chapter's
 * first file with an "htm" extension, read from the book's "/0" folder. HTML files are passed to
 * the replaceable scanHtml hook. Other files are decrypted with the chapter key and fed line by
 * line to onText. onText keeps the current snippet in a field and keeps appending text to it until
 * it grows too long.
 */
package com.tencent.calvaza.bookservice.model

import android.annotation.SuppressLint
import java.util.Locale
import com.tencent.calvaza.bookservice.domain.ContentSearchResult
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.crypto.GilbertVernamDecryptInputStream
import moai.io.BufferedDuplexReader
import java.io.File
import java.io.InputStream
import java.io.InputStreamReader

class KeywordScanner(val book: Book) {

    /**
     * The snippet that onText is still extending; scan clears it so that matches never carry over
     * between chapters.
     */
    private var currentSearchResult: ContentSearchResult? = null

    @SuppressLint("DefaultLocale")
    fun scan(chapter: Chapter,
             keyword: String): List<ContentSearchResult> {

        val result = mutableListOf<ContentSearchResult>()
        currentSearchResult = null

        val chapterFile = if (ServiceHolder.bookHelper.isTxt(book)) {
            val path = PathStorage.getStoragePath(book.bookId, chapter.chapterUid)
            File(path)
        } else {
            val file = chapter.files?.firstOrNull { fileName ->
                var ext = fileName
                // Takes the text after the last dot, or the whole name if there is no dot, and
                // compares it case-insensitively.
                ext.lastIndexOf(".").let { if (it != -1) ext = fileName.substring(it + 1, fileName.length) }
                ext.lowercase(Locale.getDefault()).startsWith("htm")
            }
            val path = "${PathStorage.getBookPath(book.bookId)}/0"
            File(path, file)
        }
        // A chapter with no file on disk, or whose path is a directory, simply yields no matches.
        if (!chapterFile.exists() || chapterFile.isDirectory) {
            return emptyList()
        }
        chapterFile.inputStream().use { input ->
            val extension = chapterFile.name.substringAfterLast('.', "").lowercase(Locale.getDefault())
            if (extension.startsWith("htm")) {
                scanHtml(input, keyword, result, this)
            } else {
                val key = ServiceHolder.bookStorage.getKey(book.bookId, chapter.chapterUid)
                val newInput = GilbertVernamDecryptInputStream(input, key)
                scanPlainText(newInput, keyword, result)
            }
        }
        // Every result is stamped with this chapter's uid so that callers can locate the match.
        for (chapterUid in result) {
            chapterUid.chapterUid = chapter.chapterUid
        }
        return result
    }

    private fun scanPlainText(inputStream: InputStream,
                              keyword: String,
                              result: MutableList<ContentSearchResult>) {

        var len = 0
        val reader = BufferedDuplexReader(InputStreamReader(inputStream))
        // Each line's length is added to len, so posStart is the character offset of the line
        // within the decrypted chapter.
        var newLine = reader.readLineWithCRLF()
        while (newLine != null) {
            onText(newLine, len, newLine.length, keyword, result)
            len += newLine.length
            newLine = reader.readLineWithCRLF()
        }
    }

    fun onText(text: String, posStart: Int, posEnd: Int, keyword: String, resultCollector: MutableList<ContentSearchResult>) {

        var searchResult = currentSearchResult
        if (searchResult != null) {
            // If abs is null, the length of the incoming text is used instead.
            if ((searchResult.abs?.length ?: text.length + 0) > MAX_RESULT_LENGTH) {
                // too long
                searchResult = null
            }
        }

        // Once a snippet exists, the following text is appended to it whether or not it matches.
        // Example: a 140-character snippet receives a 30-character line and reaches 170, and only
        // the text after that can start a new result.
        if (searchResult == null) {
            val index = text.indexOf(keyword)
            if (index >= 0) {
                searchResult = ContentSearchResult().apply {
                    absStart = posStart
                    absEnd = posEnd
                    abs = text
                    // keywordStart is an absolute offset; a match at index 3 of text starting at
                    // offset 100 gives 103.
                    keywordStart = posStart + index
                    this.keyword = mutableListOf(keyword)
                }
                resultCollector.add(searchResult)

                currentSearchResult = searchResult
            }

        } else {
            searchResult.abs = searchResult.abs + text
            searchResult.absEnd = posEnd
        }
    }

    companion object {
        /**
         * Snippet length, in characters, beyond which no more text is appended.
         */
        private const val MAX_RESULT_LENGTH = 150

        /**
         * for chapter as html.
         */
        internal var scanHtml: (InputStream, keyword: String, result: MutableList<ContentSearchResult>, KeywordScanner) -> Unit = { _, _, _, _ -> }
    }

}
