/*
 * Starts the request for the network font list through ReaderFontService.
 */
package com.tencent.calvaza

import com.tencent.calvaza.font.ReaderFontService

object ReaderFontListRequester : () -> Unit {
    override fun invoke() {
        ReaderFontService.requestNetFontList()
    }
}
