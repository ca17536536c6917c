/*
 * A one-argument function that maps a Book to the translate mode it should show.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.model.domain.Book
import kotlin.jvm.internal.Lambda

/**
 * The arity 1 passed to Lambda matches the single Book parameter.
 */
internal object ModuleInitializerInitServiceHolder38 : Lambda<TranslateMode>(1), Function1<Book, TranslateMode> {
    override fun invoke(book: Book): TranslateMode {
        // The mode is chosen entirely by TranslateHelper.
        return TranslateHelper.showingTranslateMode(book)
    }
}
