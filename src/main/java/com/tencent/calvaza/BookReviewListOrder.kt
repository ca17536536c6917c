/*
 * Always yields the fixed sort order string "ASC" for the book review list.
 */
package com.tencent.calvaza

import kotlin.jvm.functions.Function0

object BookReviewListOrder : Function0<String> {
    override fun invoke(): String {
        return "ASC"
    }
}
