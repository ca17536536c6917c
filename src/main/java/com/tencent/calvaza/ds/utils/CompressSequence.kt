/*
 * Lazily merges adjacent elements: the transformer folds each element into the running result, and
 * a null from it ends the run and emits the result.
 */
package com.tencent.calvaza.ds.utils

import java.util.NoSuchElementException

private class CompressSequence<T : Any>(
    private val sequence: Sequence<T>,
    private val transformer: (T, T) -> T?
) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var currentItem: T? = null
        val iterator = sequence.iterator()

        override fun hasNext() = currentItem != null || iterator.hasNext()

        override fun next(): T {
            if (!hasNext()) throw NoSuchElementException()
            var result: T = currentItem ?: iterator.next()
            while (iterator.hasNext()) {
                val candidate = iterator.next()
                val current = transformer(result, candidate)
                when (current) {
                    null -> {
                        // The consumed candidate is kept as the start of the next run; e.g.
                        // merging consecutive ints on 1, 2, 3, 5 yields 3, then 5.
                        currentItem = candidate
                        return result
                    }

                    else -> result = current
                }
            }
            // The source is drained, so hasNext now depends only on the underlying iterator.
            currentItem = null
            return result
        }
    }
}

fun <T : Any> Sequence<T>.compress(transformer: (T, T) -> T?): Sequence<T> {
    return CompressSequence(this, transformer)
}
