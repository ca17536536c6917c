/*
 * Small inline helpers for mapping sets, grouping values into per-key lists, keying lists into
 * maps, and flat iteration over nested collections.
 */
@file:JvmName("CollectionsKt")

package com.tencent.calvaza.ds.collections

internal inline fun <K, V> Set<K>.mapToSet(block: (K) -> V): Set<V> {
    if (isEmpty()) {
        return emptySet()
    }
    // Results that map to equal values collapse, so the set may be smaller than the input.
    val result = HashSet<V>(size * 2)
    forEach {
        result.add(block(it))
    }
    return result
}

internal inline fun <K, V> MutableMap<K, MutableList<V>>.put(key: K, value: V) {
    // The first time a key is seen, an empty list is created and stored, and then the value is
    // appended.
    val values = get(key) ?: run {
        val list = mutableListOf<V>()
        put(key, list)
        list
    }
    values.add(value)
}

internal inline fun <K, V> List<V>.toMap(capacity: Int = 0, block: (V) -> K): Map<K, V> {
    val result = if (capacity < 1) HashMap<K, V>() else HashMap<K, V>(capacity)
    this.forEach {
        // A later element whose key repeats overwrites the earlier one.
        result[block(it)] = it
    }
    return result
}

inline fun <K, V> Map<K, List<V>>.foreach(block: (K, V) -> Unit) {
    forEach {
        it.value.forEach { value ->
            block(it.key, value)
        }
    }
}

inline fun <E> foreach(collections: Array<out Collection<E>>, block: (E) -> Unit) {
    collections.forEach {
        it.forEach {
            block(it)
        }
    }
}

inline fun <E> foreach(collections: Array<out Collection<E>>, block: (Int, E) -> Unit) {
    collections.forEachIndexed { index, collection ->
        collection.forEach {
            // index is the position of the collection in the array, not of the element within it.
            block(index, it)
        }
    }
}
