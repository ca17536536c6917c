package com.tencent.calvaza.font

import java.io.RandomAccessFile

/**
 * Reads the version of a downloaded font file: the fontRevision of its 'head' table (a 16.16
 * fixed-point number, 5.0 for a file at revision 5). [version] stays -1 when the file can't be
 * read as a TrueType/OpenType font (or a collection, whose first font is read); [toString] then
 * tells why, for the error report.
 */
class TTFParsedObject(val fontName: String) {

    var version: Float = -1f
        private set

    private var error: String? = null

    fun parse(path: String) {
        version = -1f
        error = null
        try {
            RandomAccessFile(path, "r").use { file ->
                var fontOffset = 0L
                val tag = file.readInt()
                if (tag == TAG_TTC) {
                    // A collection: its header lists the offsets of the fonts after the version
                    // and the count.
                    file.seek(12)
                    fontOffset = file.readInt().toLong() and 0xFFFFFFFFL
                    file.seek(fontOffset)
                    file.readInt()
                } else if (tag != TAG_TRUE_TYPE && tag != TAG_OPEN_TYPE && tag != TAG_TRUE) {
                    error = "unknown sfnt version 0x" + Integer.toHexString(tag)
                    return
                }
                val numTables = file.readUnsignedShort()
                file.seek(fontOffset + 12)
                for (i in 0 until numTables) {
                    val tableTag = file.readInt()
                    file.readInt() // checksum
                    val offset = file.readInt().toLong() and 0xFFFFFFFFL
                    val length = file.readInt().toLong() and 0xFFFFFFFFL
                    if (tableTag == TAG_HEAD) {
                        if (length < 8 || offset + 8 > file.length()) {
                            error = "head table out of the file: offset=$offset, length=$length"
                            return
                        }
                        file.seek(offset + 4)
                        version = file.readInt() / 65536f
                        return
                    }
                }
                error = "no head table in $numTables tables"
            }
        } catch (e: Exception) {
            version = -1f
            error = e.toString()
        }
    }

    override fun toString(): String {
        return "TTFParsedObject(font=$fontName, version=$version" + (error?.let { ", error=$it" } ?: "") + ")"
    }

    companion object {
        private const val TAG_TRUE_TYPE = 0x00010000
        private const val TAG_OPEN_TYPE = 0x4F54544F // "OTTO"
        private const val TAG_TRUE = 0x74727565 // "true"
        private const val TAG_TTC = 0x74746366 // "ttcf"
        private const val TAG_HEAD = 0x68656164 // "head"
    }
}
