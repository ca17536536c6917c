/*
 * Item view type codes that the adapter reports for each position.
 */
package com.tencent.calvaza.store.view

enum class BookStoreBooksItemViewType(val value: Int) {
    NORMAL(0),
    ARCHIVEBOOK(1)
}
