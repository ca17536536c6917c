/*
 * A single callback run when the translate mode changes; it has no default body.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.book.domain.TranslateMode

interface TranslateAction {
    fun onTranslateModeChanged(translateMode: TranslateMode)
}
