/*
 * Writes a chapter's index file. The constructor replaces any existing file and writes a fixed
 * header. Each write* call writes its payload's length as a long right away, stores that length in
 * the inherited property and keeps the payload. flush then appends every kept payload in one fixed
 * order, and close closes the sink. A reader can pair lengths with payloads only if the write*
 * calls follow flush's order.
 */
package com.tencent.calvaza.reader.extra

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.moai.downloader.algorithm.Hash
import com.tencent.calvaza.storage.StorageIndexFile
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import moai.io.Files
import okio.BufferedSink
import okio.ByteString
import okio.Okio

@StabilityInferred(parameters = 0)
class StoreIndexFileOutputStream(bookId: String, chapterUid: Int, indexPath: String) : StorageIndexFile(), Closeable {

    private val bookId: String
    private val chapterUid: Int
    private val indexPath: String
    var outSink: BufferedSink? = null
    var anchorPosIndex: ByteString? = null
    var styleAttr: ByteString? = null
    var styleAttrIndex: ByteArray? = null
    var styleIndex: ByteArray? = null
    var tagPosIndex: ByteArray? = null
    var tagTypeIndex: ByteArray? = null

    /**
     * Header order: magic number, version, an int hash of bookId, chapterUid, then the long time
     * value inherited from StorageIndexFile.
     */
    init {
        this.bookId = bookId
        this.chapterUid = chapterUid
        this.indexPath = indexPath
        val file = File(indexPath)
        // An existing file is deleted first, so each instance starts a fresh file rather than
        // appending to an old one.
        if (file.exists()) Files.deleteQuietly(file)
        outSink = Okio.buffer(Okio.sink(BufferedOutputStream(FileOutputStream(indexPath))))
        outSink!!.writeInt(MAGIC_NUMBER)
        outSink!!.writeInt(VERSION)
        outSink!!.writeInt(Hash.hashInt(bookId))
        outSink!!.writeInt(chapterUid)
        outSink!!.writeLong(time)
    }

    /**
     * Null or empty data writes no bytes, so a zero-length payload takes up only its length field.
     */
    private fun writeByteArray(data: ByteArray?) {
        if (data != null && data.size != 0) {
            outSink!!.write(data)
        }
    }

    private fun writeByteString(data: ByteString?) {
        if (data != null && data.size() > 0) {
            outSink!!.write(data)
        }
    }

    /**
     * Closing the buffered Okio sink pushes out pending bytes; flush alone does not flush the
     * sink.
     */
    override fun close() {
        if (outSink != null) {
            outSink!!.close()
        }
    }

    /**
     * 要按照getter的顺序，保证写入数组的正确性
     */
    fun flush() {
        // These property reads produce no output. Only the six payload writes below emit bytes, in
        // this fixed order.
        this.styleIndexLength;
        this.tagTypeIndexLength;
        this.tagPosIndexLength;
        this.anchorPosIndexLength;
        this.styleAttrLength;
        this.styleAttrIndexLength;
        writeByteArray(styleIndex)
        writeByteArray(tagTypeIndex)
        writeByteArray(tagPosIndex)
        writeByteString(anchorPosIndex)
        writeByteString(styleAttr)
        writeByteArray(styleAttrIndex)
    }

    fun writeAnchorPosIndex(data: ByteString) {
        anchorPosIndexLength = data.size().toLong()
        outSink!!.writeLong(anchorPosIndexLength)
        anchorPosIndex = data
    }

    fun writeStyleAttr(data: ByteString) {
        styleAttrLength = data.size().toLong()
        outSink!!.writeLong(styleAttrLength)
        styleAttr = data
    }

    fun writeStyleAttrIndex(data: ByteArray) {
        styleAttrIndexLength = data.size.toLong()
        outSink!!.writeLong(styleAttrIndexLength)
        styleAttrIndex = data
    }

    /**
     * For a 12-byte array this writes the long 12 (8 bytes) now, and flush writes the 12 bytes
     * later.
     */
    fun writeStyleIndex(data: ByteArray) {
        styleIndexLength = data.size.toLong()
        outSink!!.writeLong(styleIndexLength)
        styleIndex = data
    }

    fun writeTagPosIndex(data: ByteArray) {
        tagPosIndexLength = data.size.toLong()
        outSink!!.writeLong(tagPosIndexLength)
        tagPosIndex = data
    }

    fun writeTagTypeIndex(data: ByteArray) {
        tagTypeIndexLength = data.size.toLong()
        outSink!!.writeLong(tagTypeIndexLength)
        tagTypeIndex = data
    }
}
