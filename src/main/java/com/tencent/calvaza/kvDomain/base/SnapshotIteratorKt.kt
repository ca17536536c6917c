/*
 * Decodes the iterator's current key and value as a UTF-8 string pair.
 */
@file:JvmName("SnapshotIteratorKt")

package com.tencent.calvaza.kvDomain.base

import com.github.hf.leveldb.Iterator

fun Iterator.keyValue():kotlin.Pair<String, String>{
    return String(key(),Charsets.UTF_8) to String(value(),Charsets.UTF_8)
}
