/*
 * Supplies one shared, memberless ViewShelf instance through empty(), so callers never allocate
 * their own.
 */
package com.tencent.calvaza.bookshelf.model

import com.tencent.calvaza.shelfservice.model.ViewShelf
import kotlin.jvm.JvmStatic

/**
 * 空的 ViewShelf 单例
 */
class ViewShelfAdapter private constructor(): ViewShelf{
    companion object{
        private val sIntance = ViewShelfAdapter()
        @JvmStatic
        fun empty():ViewShelf = sIntance
    }
}
