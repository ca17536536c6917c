/*
 * View hooks: reCreate and checkForPageSize default to nothing, while the font methods and
 * fragment must be implemented.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

interface ViewAction {
    fun reCreate() {}
    fun checkForPageSize() {}
    fun showMoreFontTypeTable()
    fun fontStyleChange()
    val fragment: CalvaZaFragment
}
