/*
 * Holds header fields for a storage index file: a magic number hashed from a fixed string, a
 * version, a timestamp taken at construction, and open section lengths.
 */
package com.tencent.calvaza.storage

import com.tencent.moai.downloader.algorithm.Hash

open class StorageIndexFile {
    var MAGIC_NUMBER = Hash.hashInt("CalvaZa")
    var VERSION = 1
    var time = System.currentTimeMillis()
    open var styleIndexLength: Long = 0
    open var styleAttrIndexLength: Long = 0
    open var styleAttrLength: Long = 0
    open var tagTypeIndexLength: Long = 0
    open var tagPosIndexLength: Long = 0
    open var anchorPosIndexLength: Long = 0
}
