package com.tencent.calvaza.book.detail.model

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

/**
 * Callback that is handed the CalvaZaFragment to act on.
 */
interface BookEntranceListener {
    fun call(targetFragment: CalvaZaFragment)
}
