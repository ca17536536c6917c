/*
 * Declares the mutable paragraph layout options: extra spacing, orientation, prefix, title,
 * first-line indent, font level and translation mode.
 */
package com.tencent.calvaza.bookservice.domain

import com.tencent.calvaza.book.domain.TranslateMode

interface ParagraphConfigInterface {
    var extraParagraphSpace: Float

    var vertical: Boolean

    var addPrefix: Boolean

    var bookTitle: String?

    var indentFirstLine: Boolean

    var fontLevel: Int

    var translateMode: TranslateMode
}
