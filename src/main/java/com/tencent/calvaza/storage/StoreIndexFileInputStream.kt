/*
 * Opens one chapter's index file as a forward-only buffered stream and checks its header against
 * the expected magic number, version, hashed book id and chapter uid. It then reads a timestamp
 * and six section lengths. Each public reader decodes one section: int indexes through
 * Indexes.decodeHaffman, the anchor and style attribute sections as JSON through fastjson, and tag
 * positions as a pair of range maps. The stream cannot move backwards, so the readers share
 * totalRemainLength as the current position and must be called in section order, though they may
 * skip sections. Calling a reader for a section already passed logs an error and yields an empty
 * result.
 */
package com.tencent.calvaza.storage

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.common.collect.Range
import com.google.common.collect.RangeMap
import com.google.common.collect.TreeRangeMap
import com.galvito.cssparser.PropertyValue
import com.tencent.moai.downloader.algorithm.Hash
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.reader.parser.epub.StyleList
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WeTeX
import java.io.Closeable
import java.io.FileInputStream
import java.io.IOException
import java.util.Deque
import moai.core.utilities.Indexes
import moai.io.Caches
import okio.BufferedSource
import okio.ByteString
import okio.Okio

class StoreIndexFileInputStream(private val bookId: String, private val chapterUid: Int, private val fixedIndexPath: String) : StorageIndexFile(), Closeable {
    var TAG = "StoreIndexFileInputStream"
    var inSource: BufferedSource? = null

    /**
     * Bytes not yet consumed after the header; the readers compare a section's remain length with
     * it to work out how far to skip.
     */
    var totalRemainLength = 0L

    var styleIndexRemainLength: Long = 0
    var tagTypeIndexRemainLength: Long = 0
    var tagPosIndexRemainLength: Long = 0
    var anchorPosIndexRemainLength: Long = 0
    var styleAttrRemainLength: Long = 0
    var styleAttrIndexRemainLength: Long = 0

    /**
     * The header is read in a fixed order: four ints, then seven longs. Any mismatch throws
     * DataInvalidateException out of the constructor, so no instance is created for a file of
     * another book, chapter or format.
     */
    init {
        inSource = Okio.buffer(Okio.source(FileInputStream(fixedIndexPath)))
        inSource!!.inputStream().available()

        val magic = inSource!!.readInt()
        if (magic != MAGIC_NUMBER) {
            throw DataInvalidateException("MAGIC NUMBER INVALIDATE")
        }

        val version = inSource!!.readInt()
        if (version != VERSION) {
            throw DataInvalidateException("VERSION INVALIDATE")
        }

        val rbookId = inSource!!.readInt()
        if (rbookId != Hash.hashInt(bookId)) {
            throw DataInvalidateException("BOOKID INVALIDATE " + rbookId + " expect " + bookId)
        }

        val rchapterUid = inSource!!.readInt()
        if (rchapterUid != chapterUid) {
            throw DataInvalidateException("CHAPTERUID INVALIDATE " + rchapterUid + " expect " + chapterUid)
        }

        time = inSource!!.readLong()

        styleIndexLength = inSource!!.readLong()
        tagTypeIndexLength = inSource!!.readLong()
        tagPosIndexLength = inSource!!.readLong()
        anchorPosIndexLength = inSource!!.readLong()
        styleAttrLength = inSource!!.readLong()
        styleAttrIndexLength = inSource!!.readLong()

        // This sum is taken as the byte count from the end of the header to the end of the file.
        // With lengths 10, 20, 0, 5, 0, 15 it is 50, giving remain lengths 50, 40, 20, 20, 15, 15.
        totalRemainLength = (styleIndexLength
            + tagTypeIndexLength
            + tagPosIndexLength
            + anchorPosIndexLength
            + styleAttrLength
            + styleAttrIndexLength)

        // Sections follow each other in this order; each remain length is the
        // number of bytes from the start of that section to the end of the file.
        styleIndexRemainLength = totalRemainLength
        tagTypeIndexRemainLength = styleIndexRemainLength - styleIndexLength
        tagPosIndexRemainLength = tagTypeIndexRemainLength - tagTypeIndexLength
        anchorPosIndexRemainLength = tagPosIndexRemainLength - tagPosIndexLength
        styleAttrRemainLength = anchorPosIndexRemainLength - anchorPosIndexLength
        styleAttrIndexRemainLength = styleAttrRemainLength - styleAttrLength
    }

    /**
     * Positions the stream the same way readFromFile does, but returns an okio ByteString, which
     * the JSON readers decode as UTF-8.
     */
    private fun readByteStringFromFile(byteCount: Long, remainLength: Long, name: String): ByteString {
        if (byteCount <= 0) {
            return ByteString.EMPTY
        }

        try {

            // Skips forward over unread earlier sections. With totalRemainLength 50 and
            // remainLength 20, 30 bytes are skipped. A remainLength above the current position
            // means the section was already passed and cannot be reached again.
            if (remainLength < totalRemainLength) {
                val skipLength = (totalRemainLength - remainLength)
                inSource!!.skip(skipLength)
                totalRemainLength -= skipLength
            } else if (remainLength > totalRemainLength) {
                throw DataInvalidateException("Could not skip to position remainLength:" + remainLength
                    + " avail:" + totalRemainLength
                    + " byteCount:" + byteCount)
            }

            // The position is advanced before the read. Any exception in this block, such as EOF
            // on a short file, is logged and turned into an empty result rather than thrown.
            totalRemainLength -= byteCount

            return inSource!!.readByteString(byteCount)
        } catch (e: Exception) {
            WeTeX.WTLog.log(Log.ERROR, TAG, String.format("$name failed: bookId:%s, chapterUid:%d, %s", bookId, chapterUid, e.message))
        }

        return ByteString.EMPTY
    }

    /**
     * Moves to the section identified by remainLength, then reads exactly byteCount bytes. A
     * non-positive byteCount returns empty bytes without moving the stream, so a later section can
     * still be read.
     */
    private fun readFromFile(byteCount: Long, remainLength: Long, name: String): ByteArray {
        if (byteCount <= 0) {
            return Caches.emptyBytes()
        }

        try {

            if (remainLength < totalRemainLength) {
                val skipLength = (totalRemainLength - remainLength)
                inSource!!.skip(skipLength)
                totalRemainLength -= skipLength
            } else if (remainLength > totalRemainLength) {
                throw DataInvalidateException("Could not skip to position remainLength:" + remainLength
                    + " avail:" + totalRemainLength
                    + " byteCount:" + byteCount)
            }

            totalRemainLength -= byteCount

            return inSource!!.readByteArray(byteCount)
        } catch (e: Exception) {
            WeTeX.WTLog.log(Log.ERROR, TAG, String.format("$name failed: bookId:%s, chapterUid:%d, %s", bookId, chapterUid, e.message))
        }

        return Caches.emptyBytes()
    }

    @Throws(IOException::class)
    override fun close() {
        inSource?.close()
    }

    /**
     * This is the last section in the file, so it can be read after any other reader has run.
     */
    fun readStyleAttrIndex(): IntArray {
        val data: ByteArray = readFromFile(styleAttrIndexLength, styleAttrIndexRemainLength, "readStyleAttrIndex")
        return if (0 == data.size) {
            Caches.emptyInts()
        } else Indexes.decodeHaffman(data, 0, data.size)
    }

    /**
     * Parses the section as a JSON array into a StyleList. An empty section gives an empty
     * StyleList, and a parse error is rethrown only when ModuleContext.config.DEBUG is set.
     */
    fun readStyleAttr(): List<Deque<PropertyValue>> {
        val data = readByteStringFromFile(styleAttrLength, styleAttrRemainLength, "readStyleAttr")
        return if (0 == data.size()) {
            StyleList()
        } else try {
            StyleList.from(JSON.parseArray(data.utf8()))
        } catch (e: Exception) {
            if (ModuleContext.config.DEBUG) {
                throw e
            }
            StyleList()
        }
    }

    /**
     * The decoded ints come in two halves: parsed positions at [0, length) and the matching
     * original positions at [length, 2*length). Each pair is stored in both directions as an
     * atLeast range. A later put overrides everything from its key upward, so with ascending keys
     * each key covers the span up to the next one. Example: decoded [0, 5, 0, 8] gives
     * parsed2Original [0,5)→0, [5,∞)→8 and original2Parsed [0,8)→0, [8,∞)→5.
     */
    fun readTagPosIndex(): PosPair {
        val data = readFromFile(tagPosIndexLength, tagPosIndexRemainLength, "readTagPosIndex")
        val parsed2Original: RangeMap<Int, Int> = TreeRangeMap.create()
        val original2Parsed: RangeMap<Int, Int> = TreeRangeMap.create()
        if (0 != data.size) {
            val decodeHaffman = Indexes.decodeHaffman(data, 0, data.size)
            val length = decodeHaffman.size / 2
            for (i in 0 until length) {
                parsed2Original.put(Range.atLeast(decodeHaffman[i]), decodeHaffman[i + length])
                original2Parsed.put(Range.atLeast(decodeHaffman[i + length]), decodeHaffman[i])
            }
        }
        return PosPair(parsed2Original, original2Parsed)
    }

    fun readStyleIndex(): IntArray {
        val data: ByteArray = readFromFile(styleIndexLength, styleIndexRemainLength, "readStyleIndex")
        return if (0 == data.size) {
            Caches.emptyInts()
        } else Indexes.decodeHaffman(data, 0, data.size)
    }

    /**
     * Returns null for an empty section, and also for unparsable JSON unless DEBUG is set, so
     * callers must handle null.
     */
    fun readAnchorPosIndex(): JSONObject? {
        val data = readByteStringFromFile(anchorPosIndexLength, anchorPosIndexRemainLength, "readAnchorPosIndex")
        if (0 == data.size()) {
            return null;
        }
        return try {
            JSON.parseObject(data.utf8())
        } catch (e: Exception) {
            if (ModuleContext.config.DEBUG) {
                throw e
            }
            null
        }
    }

    fun readTagTypeIndex(): IntArray {
        val data: ByteArray = readFromFile(tagTypeIndexLength, tagTypeIndexRemainLength, "readTagTypeIndex")
        if (0 == data.size) {
            return Caches.emptyInts()
        }

        if (tagTypeIndexLength != data.size.toLong()) {
            WRLog.log(Log.ERROR, TAG, "readTagTypeIndex error expect length:" + tagTypeIndexLength + " real length:" + data.size)
        }

        return Indexes.decodeHaffman(data, 0, data.size)
    }

}
