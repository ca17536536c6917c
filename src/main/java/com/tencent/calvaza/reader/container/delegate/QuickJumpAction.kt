/*
 * Interface whose defaults do nothing, report page 0 and never allow a quick jump.
 */
package com.tencent.calvaza.reader.container.delegate

interface QuickJumpAction {
    fun quickJump() {}
    fun getQuickJumpPageNumber() = 0
    fun canShowQuickJump(pageNumber: Int) = false
}
