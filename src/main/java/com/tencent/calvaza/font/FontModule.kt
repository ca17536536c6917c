/*
 * Stores the caller's current-reader-font callback on DownloadFontProvider; each init call
 * replaces the previous callback.
 */
package com.tencent.calvaza.font

object FontModule {
    fun init(getCurrentReaderFont: () -> String) {
        DownloadFontProvider.getCurrentReaderFont = getCurrentReaderFont
    }
}
