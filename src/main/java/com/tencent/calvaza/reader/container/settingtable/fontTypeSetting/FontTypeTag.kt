/*
 * Pairs a display name with a list of font providers and an index. The companion builds a tag with
 * a fixed name and no providers.
 */
package com.tencent.calvaza.reader.container.settingtable.fontTypeSetting

import com.tencent.calvaza.font.FontProvider

data class FontTypeTag(val name: String,
                       val data: List<FontProvider>,
                       val index: Int = 0)  {

    fun count() = data.size

    companion object {
        fun createDefaultFontTypeTag() =
                FontTypeTag("全部", emptyList())
    }
}
