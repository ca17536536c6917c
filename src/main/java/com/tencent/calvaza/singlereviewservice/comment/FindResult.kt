/*
 * Reports whether a searched comment was found. Combining two results keeps found if either had
 * it.
 */
package com.tencent.calvaza.singlereviewservice.comment

open class FindResult(val found: Boolean) {
    open fun plus(result: FindResult): FindResult {
        return FindResult(found = found || result.found)
    }

    open fun isEnd(): Boolean = found

    open fun clone(): FindResult {
        return FindResult(found = found)
    }
}
