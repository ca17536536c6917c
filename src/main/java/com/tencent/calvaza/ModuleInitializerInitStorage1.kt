/*
 * Maps a book id and chapter index to the list-info id of that chapter's wonderful review list.
 */
package com.tencent.calvaza

import com.tencent.calvaza.font.ReaderFontService

object ModuleInitializerInitStorage1 : (String?) -> Int {
    override fun invoke(fontType: String?): Int = ReaderFontService.getFontTypeSettingVersion(fontType)
}
