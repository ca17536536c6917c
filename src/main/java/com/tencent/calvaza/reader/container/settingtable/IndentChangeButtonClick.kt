/*
 * Forwards a bottom bar button click to the reader layout's indent change handling and does
 * nothing if there is no handler or layout.
 */
package com.tencent.calvaza.reader.container.settingtable

import com.tencent.calvaza.ui.bottombar.BottomBarButton

internal class IndentChangeButtonClick(private val settingTable: ReaderIndentFirstLineSettingTable) : (BottomBarButton) -> Unit{
    override fun invoke(it: BottomBarButton) {
        settingTable.mActionHandler?.readerLayout?.handleIndentFirstLineChangeClick(false, true)
    }
}
