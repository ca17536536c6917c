/*
 * Sends a view click to the reader layout's indent change handling, making the same call as
 * IndentChangeButtonClick, and does nothing without a handler.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.view.View

internal class MaskViewClick(private val settingTable: ReaderIndentFirstLineSettingTable) : (View) -> Unit{
    override fun invoke(it: View) {
        settingTable.mActionHandler?.let {
            run {
                it.readerLayout?.handleIndentFirstLineChangeClick(false, true)
            }
        }
    }
}
