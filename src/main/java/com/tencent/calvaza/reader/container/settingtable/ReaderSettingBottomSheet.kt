/*
 * Declares a single callback, onDismiss, for implementers to handle dismissal.
 */
package com.tencent.calvaza.reader.container.settingtable

interface ReaderSettingBottomSheet {
    fun onDismiss()
}
