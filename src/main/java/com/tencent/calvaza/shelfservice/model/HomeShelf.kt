package com.tencent.calvaza.shelfservice.model

/**
 * Builds a new list, leaving both inputs untouched: [1, 2] concat [3] gives [1, 2, 3].
 */
fun <T> List<T>.concat(other: List<T>): List<T> = toMutableList().also { it.addAll(other) }
