/*
 * Holds one author segment's text and an integer highlight flag that is read as a boolean.
 */
package com.tencent.calvaza.book.domain

import androidx.compose.runtime.internal.StabilityInferred

/**
 * 作者分段实体
 */
@StabilityInferred(parameters = 0)
class AuthorSeq {

    /**
     * 是否高亮
     */
    var highlight: Int = 0

    /**
     * 作者分段的内容
     */
    var words: String? = null

    fun isHighlight(): Boolean {
        // Any positive value counts as highlighted; zero and negatives do not.
        return highlight > 0
    }

    fun isValid(): Boolean {
        return !words.isNullOrEmpty()
    }
}
