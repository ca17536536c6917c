/*
 * Creates the reader manager instance for the given vid.
 */
package com.tencent.calvaza

import com.tencent.calvaza.book.ReaderManager

object ReaderInstanceCreator: (String) -> Unit {
    override fun invoke(vid: String) {
        ReaderManager.createInstance(vid)
    }
}
