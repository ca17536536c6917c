/*
 * Holds paragraph layout settings. The constructor seeds them from stored reader settings and the
 * account's vertical-layout choice, and generateConfig then overrides them from a ReadConfig and a
 * book. Story mode replaces the font level, spacing, indentation and direction together.
 */
package com.tencent.calvaza.reader.layout

import com.tencent.calvaza.reader.parser.css.Mode
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.domain.ReadConfig
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.reader.storage.ReaderStorage

class ParagraphConfig {

    var addPrefix = false

    var fontLevel: Int

    var mode: Mode = Mode.NORMAL

    var extraParagraphSpace: Float = 0f

    var indentFirstLine: Boolean = true
    
    var vertical: Boolean = AccountSettingManager.getInstance().isLayoutPageVertically()

    /**
     * Runs after the property initializers above, so stored settings overwrite indentFirstLine's
     * default. If storage or its setting is null, fontLevel falls back to the app default level.
     */
    init {
        val storage = ReaderSQLiteStorage.sharedInstance()
        storage?.setting?.let {
            indentFirstLine = it.isIndentFirstLine
        }
        fontLevel = storage?.setting?.fontSize ?: FontTypeManager.APP_DEFAULT_FONT_SIZE_LEVEL
    }

    var addStoryCss = false

    companion object {
        @JvmStatic
        fun generateConfig(config: ReadConfig, book: Book?): ParagraphConfig {
            return ParagraphConfig().apply {
                // The prefix is added only when the book's format is classed as TXT; a null book
                // passes a null format to BookHelper.
                addPrefix = BookHelper.`typeof`(book?.format) == ReaderStorage.BookType.TXT

                vertical = config.isLayoutVertically
                
                // Story values are applied last, so they win over the stored font level, the
                // stored indentation and the vertical flag taken from config.
                if (config.isStory) {
                    fontLevel = AccountSettingManager.getInstance().getStoryFontLevel()
                    mode = Mode.STORY
                    extraParagraphSpace = 1.33f
                    vertical = true
                    indentFirstLine = false
                    addStoryCss = true
                }
            }
        }
    }
}
