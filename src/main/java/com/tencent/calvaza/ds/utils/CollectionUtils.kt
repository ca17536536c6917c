/*
 * Collection helpers: a null-skipping map builder, a first-match index search and a char list
 * iterator over a string.
 */
package com.tencent.calvaza.ds.utils

import java.util.HashMap

fun <Key, Value: Any> Sequence<Key>.associateWithNotNull(valueSelector: (Key) -> Value?): Map<Key, Value> {
    val map = HashMap<Key, Value>()
    for (key in this) {
        // A null result skips the key; a repeated key keeps its last value.
        val value = valueSelector(key) ?: continue
        map[key] = value
    }
    return map
}

inline fun <T> Iterable<T>.findIndex(block: (T) -> Boolean): Int? {
    for (kv in withIndex()) {
        if (block(kv.value)) {
            return kv.index
        }
    }
    return null
}

val String.charListIterator: ListIterator<Char>
    get() = StringAsListIterator(this)
