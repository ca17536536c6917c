/*
 * Reads a chapter's stored index file. The constructor opens the file, checks the header against
 * the expected magic number, version, hashed book id and chapter uid, then loads the six section
 * lengths. From those lengths it works out how many data bytes remain when the stream sits at each
 * section's start. Each read method passes its section's length and remain count to a shared
 * helper. The helper skips forward on the single buffered stream and returns the bytes, which the
 * method then decodes as JSON or through Indexes.decodeHaffman.
 */
package com.tencent.calvaza.reader.extra

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.common.collect.Range
import com.google.common.collect.TreeRangeMap
import com.galvito.cssparser.PropertyValue
import com.tencent.moai.downloader.algorithm.Hash
import com.tencent.calvaza.reader.layout.DataInvalidateException
import com.tencent.calvaza.reader.parser.epub.EPubParser
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX

import okio.BufferedSource
import okio.ByteString
import okio.Okio

import java.io.Closeable
import java.io.FileInputStream
import java.util.Deque

import moai.core.utilities.Indexes
import moai.io.Caches

class StoreIndexFileInputStream(private val bookId: String, private val chapterUid: Int, private val fixedIndexPath: String) : StorageIndexFile(), Closeable {
    var TAG = "StoreIndexFileInputStream"
    var inSource: BufferedSource? = Okio.buffer(Okio.source(FileInputStream(fixedIndexPath)))
    /**
     * Data bytes not yet consumed after the header. Every skip and read lowers it, so it marks the
     * stream position counted from the end.
     */
    var totalRemainLength: Long = 0
    /**
     * Each *RemainLength is the value totalRemainLength has when the stream stands at the start of
     * that section.
     */
    var styleIndexRemainLength: Long = 0
    var tagTypeIndexRemainLength: Long = 0
    var tagPosIndexRemainLength: Long = 0
    var anchorPosIndexRemainLength: Long = 0
    var styleAttrRemainLength: Long = 0
    var styleAttrIndexRemainLength: Long = 0

    init {

        //check head
        val fileLength = inSource!!.inputStream().available()

        // Header order is magic int, version int, hashed book id int, chapter uid int, time long,
        // then the six section lengths as longs. A mismatch in the first four ints throws
        // DataInvalidateException.
        if (inSource!!.readInt() != MAGIC_NUMBER) {
            throw DataInvalidateException("MAGIC NUMBER INVALIDATE")
        }
        if (inSource!!.readInt() != VERSION) {
            throw DataInvalidateException("VERSION INVALIDATE")
        }
        val bookId = inSource!!.readInt()
        // The file stores Hash.hashInt of the book id string, so the expected id is hashed before
        // the comparison.
        if (bookId != Hash.hashInt(this.bookId)) {
            throw DataInvalidateException("BOOKID INVALIDATE $bookId expect ${this.bookId}")
        }
        val chapterUid = inSource!!.readInt()
        if (chapterUid != this.chapterUid) {
            throw DataInvalidateException("CHAPTERUID INVALIDATE $chapterUid expect ${this.chapterUid}")
        }
        time = inSource!!.readLong()
        styleIndexLength = inSource!!.readLong()
        tagTypeIndexLength = inSource!!.readLong()
        tagPosIndexLength = inSource!!.readLong()
        anchorPosIndexLength = inSource!!.readLong()
        styleAttrLength = inSource!!.readLong()
        styleAttrIndexLength = inSource!!.readLong()

        val headLength = 8L * 4 + 4 * 2
        val expectLength = styleIndexLength + tagTypeIndexLength +
                tagPosIndexLength + anchorPosIndexLength + styleAttrLength + styleAttrIndexLength + headLength

        //remain: each section's position counted as bytes left until the end of the data
        totalRemainLength = styleIndexLength + tagTypeIndexLength + tagPosIndexLength + anchorPosIndexLength + styleAttrLength + styleAttrIndexLength
        styleIndexRemainLength = totalRemainLength
        // Example: lengths 10, 20, 30, 5, 8 and 4 give a total of 77. The remain values are then
        // 77, 67, 47, 17, 12 and 4 for style, tag type, tag pos, anchor, style attr and style attr
        // index.
        tagTypeIndexRemainLength = totalRemainLength - styleIndexLength
        tagPosIndexRemainLength = tagTypeIndexRemainLength - tagTypeIndexLength
        anchorPosIndexRemainLength = tagPosIndexRemainLength - tagPosIndexLength
        styleAttrRemainLength = anchorPosIndexRemainLength - anchorPosIndexLength
        styleAttrIndexRemainLength = styleAttrRemainLength - styleAttrLength
    }

    private fun readByteStringFromFile(byteCount: Long, position: Long, tag: String?): ByteString {
        if (byteCount <= 0) {
            return ByteString.EMPTY
        }
        try {
            var skipCount = 0L
            // Skipping totalRemainLength minus position bytes brings the stream to the section
            // start. In the example above, reading tag pos first skips 77 - 47 = 30 bytes.
            if (position < totalRemainLength) {
                skipCount = totalRemainLength - position
                inSource!!.skip(skipCount)
                totalRemainLength -= skipCount
            }
            // A position above the remaining count means the section has already been passed. The
            // stream cannot go back, so this throws, the catch logs it and the caller gets an
            // empty result.
            if (position > totalRemainLength) {
                throw DataInvalidateException("Could not skip to position remainLength:$position avail:$totalRemainLength byteCount:$byteCount")
            }

            totalRemainLength -= byteCount
            val byteString = inSource!!.readByteString(byteCount)
            return byteString
        } catch (e: Exception) {
            // Any failure, such as too few bytes left in the file, is logged with the book id and
            // chapter uid and becomes an empty result instead of an exception.
            WeTeX.WTLog.log(Log.ERROR, TAG, String.format("$tag failed: bookId:%s, chapterUid:%d, %s", bookId, chapterUid, e.message))
        }
        return ByteString.EMPTY
    }

    private fun readFromFile(byteCount: Long, position: Long, tag: String?): ByteArray {
        if (byteCount <= 0) {
            return Caches.emptyBytes()
        }
        try {
            var skipCount = 0L
            if (position < totalRemainLength) {
                skipCount = totalRemainLength - position
                inSource!!.skip(skipCount)
                totalRemainLength -= skipCount
            }
            if (position > totalRemainLength) {
                throw DataInvalidateException("Could not skip to position remainLength:$position avail:$totalRemainLength byteCount:$byteCount")
            }

            totalRemainLength -= byteCount
            return inSource!!.readByteArray(byteCount)
        } catch (e: Exception) {
            WeTeX.WTLog.log(Log.ERROR, TAG, String.format("$tag failed: bookId:%s, chapterUid:%d, %s", bookId, chapterUid, e.message))
        }
        return Caches.emptyBytes()
    }

    override fun close() {
        inSource?.close()
    }

    /**
     * Parses the anchor section as a UTF-8 JSON object. An empty section or malformed JSON gives
     * null.
     */
    fun readAnchorPosIndex(): JSONObject? {
        val byteString = readByteStringFromFile(anchorPosIndexLength, anchorPosIndexRemainLength, "readAnchorPosIndex")
        if (byteString.size() == 0) {
            return null
        }
        try {
            return JSON.parseObject(byteString.utf8())
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Parses the style attribute section as a JSON array into an EPubParser.StyleList. Empty or
     * malformed data gives an empty StyleList.
     */
    fun readStyleAttr(): List<Deque<PropertyValue>> {
        val byteString = readByteStringFromFile(styleAttrLength, styleAttrRemainLength, "readStyleAttr")
        if (byteString.size() == 0) {
            return EPubParser.StyleList()
        }
        try {
            return EPubParser.StyleList.from(JSON.parseArray(byteString.utf8()))
        } catch (e: Exception) {
            return EPubParser.StyleList()
        }
    }


    fun readStyleAttrIndex(): IntArray {
        val data = readFromFile(styleAttrIndexLength, styleAttrIndexRemainLength, "readStyleAttrIndex")
        if (data.isEmpty()) {
            return Caches.emptyInts()
        }
        return Indexes.decodeHaffman(data, 0, data.size)
    }

    /**
     * This section comes first in the file, so calling this after reading any later section
     * returns empty ints.
     */
    fun readStyleIndex(): IntArray {
        val data = readFromFile(styleIndexLength, styleIndexRemainLength, "readStyleIndex")
        if (data.isEmpty()) {
            return Caches.emptyInts()
        }
        return Indexes.decodeHaffman(data, 0, data.size)
    }

    fun readTagPosIndex(): ChapterIndex.PosPair {

        val data = readFromFile(tagPosIndexLength, tagPosIndexRemainLength, "readTagPosIndex")
        val offsetToPos = TreeRangeMap.create<Int, Int>()
        val posToOffset = TreeRangeMap.create<Int, Int>()
        if (data.isNotEmpty()) {
            // first half holds the offsets, second half the matching positions
            val ints = Indexes.decodeHaffman(data, 0, data.size)
            // Example: decoded ints [0, 10, 0, 4] split at 2, so offsetToPos maps [0,10) to 0 and
            // [10,∞) to 4. Each put overwrites everything from its key upward. With an odd count
            // the last int is unused.
            val splitIndex = ints.size / 2
            for (i in 0 until splitIndex) {
                offsetToPos.put(Range.atLeast(ints[i]), ints[i + splitIndex])
                posToOffset.put(Range.atLeast(ints[i + splitIndex]), ints[i])
            }
        }
        return ChapterIndex.PosPair(offsetToPos, posToOffset)
    }

    fun readTagTypeIndex(): IntArray {
        val data = readFromFile(tagTypeIndexLength, tagTypeIndexRemainLength, "readTagTypeIndex")
        if (data.isEmpty()) {
            return Caches.emptyInts()
        }
        // A size mismatch is only logged, and decoding still runs.
        if (tagTypeIndexLength != data.size.toLong()) {
            WRLog.log(Log.ERROR, TAG, "readTagTypeIndex error expect length:${tagTypeIndexLength} real length:${data.size.toLong()}")
        }
        return Indexes.decodeHaffman(data, 0, data.size)
    }

}
