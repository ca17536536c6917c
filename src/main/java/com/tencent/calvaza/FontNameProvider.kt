/*
 * Returns the stored reader font name, or an empty string when the storage, its setting or the
 * name is null.
 */
package com.tencent.calvaza

import com.tencent.calvaza.storage.ReaderSQLiteStorage

object FontNameProvider : () -> String {
    override fun invoke() = ReaderSQLiteStorage.sharedInstance()?.setting?.fontName ?: ""
}
