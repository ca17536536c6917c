/*
 * Holds one page unit's underlines, and the list may be null.
 */
package com.tencent.calvaza.reader.container.viewmodel

class PageUnitUnderLine(val underLines: List<UIUnderLine>?) {

    override fun toString(): String {
        return "PageUnitUnderLine(underLines=${underLines?.size})"
    }
}
