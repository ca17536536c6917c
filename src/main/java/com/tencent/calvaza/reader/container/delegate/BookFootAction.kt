/*
 * Callback invoked when a BookFoot item in the reader is clicked.
 */
package com.tencent.calvaza.reader.container.delegate

import com.tencent.calvaza.model.customize.BookFoot

interface BookFootAction {
    fun onClickBookFoot(bookFoot: BookFoot)

}
