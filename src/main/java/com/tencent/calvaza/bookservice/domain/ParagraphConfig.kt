/*
 * Builds paragraph layout options. Construction seeds vertical layout, first-line indent and font
 * size from shared settings, with translation off. generateConfig then takes the vertical flag
 * from the read config and adds a prefix only for TXT books. It also sets the title and
 * translation mode from the book, and a null book leaves the title null.
 */
package com.tencent.calvaza.bookservice.domain

import com.tencent.calvaza.book.domain.TranslateHelper
import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.BookType
import com.tencent.calvaza.storage.ReaderStorages

/**
 * 生成段落配置选项
 */
class ParagraphConfig : ParagraphConfigInterface {
    override var addPrefix: Boolean = false

    override var vertical: Boolean = false

    override var extraParagraphSpace: Float = 0f

    override var bookTitle: String? = null

    override var indentFirstLine: Boolean

    override var fontLevel: Int

    override var translateMode: TranslateMode

    init {
        vertical = ServiceHolder.accountSettingManager.isLayoutPageVertically
        indentFirstLine = ServiceHolder.bookStorage.setting.isIndentFirstLine
        fontLevel = ServiceHolder.bookStorage.setting.fontSize
        translateMode = TranslateMode.NONE_TRANSLATE
    }

    companion object {
        @JvmStatic
        fun generateConfig(config: ReadConfigInterface, book: Book?): ParagraphConfig {
            return ParagraphConfig().apply {
                addPrefix = ReaderStorages.type(book?.format) == BookType.TXT
                // Overrides the account-level value read in init, so the read config decides
                // orientation.
                vertical = config.isLayoutVertically
                bookTitle = book?.title
                translateMode = TranslateHelper.showingTranslateMode(book)
            }
        }
    }
}
