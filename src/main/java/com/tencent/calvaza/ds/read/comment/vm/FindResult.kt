/*
 * Base search result: isEnd is true once found, and plus is found if either side was found.
 */
package com.tencent.calvaza.ds.read.comment.vm

open class FindResult(
    val found: Boolean,
) {
    open val isEnd: Boolean
        get() = found

    open fun clone(): FindResult {
        return FindResult(found)
    }

    open operator fun plus(result: FindResult): FindResult{
        return FindResult(this.found || result.found)
    }
}
