/*
 * Holds the six section lengths, magic number, version and timestamp of a chapter index file; the
 * reader subclass fills them from the file header.
 */
package com.tencent.calvaza.reader.extra

import com.tencent.moai.downloader.algorithm.Hash

open class StorageIndexFile {

    open var anchorPosIndexLength: Long = 0
    open var styleAttrIndexLength: Long = 0

    open var styleAttrLength: Long = 0

    open var styleIndexLength = 0.toLong()
    open var tagPosIndexLength: Long = 0
    open var tagTypeIndexLength: Long = 0
    var MAGIC_NUMBER = Hash.hashInt("CalvaZa")
    var VERSION = 1

    var time: Long = System.currentTimeMillis()
}
