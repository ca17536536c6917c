// Stand-in for QMUI compose's LogTag (the maker's library, not served): written from the project's callers.
package com.qmuiteam.compose.core.helper

/**
 * Gives a class a log tag: TAG is the class's simple name unless the class overrides it.
 */
interface LogTag {
    val TAG: String
        get() = javaClass.simpleName
}
