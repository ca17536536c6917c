package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.Iterator
import com.github.hf.leveldb.exception.LevelDBClosedException

@Throws(LevelDBClosedException::class)
fun Iterator.keyValue(): Pair<String, String> {
    // Key and value bytes are decoded with the platform default charset.
    return Pair(String(key()), String(value()))
}

/**
 * The same as [Iterator.keyValue], for callers that pass the iterator as an argument.
 */
@JvmName("keyValueOf")
@Throws(LevelDBClosedException::class)
fun keyValue(iterator: Iterator): Pair<String, String> = iterator.keyValue()
