/*
 * Dereferences a weak fragment reference, and gives null once the fragment is collected.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import java.lang.ref.WeakReference

object PopOldTypeReaderFragment : (WeakReference<CalvaZaFragment>) -> CalvaZaFragment? {
    override fun invoke(it: WeakReference<CalvaZaFragment>): CalvaZaFragment? {
        return it.get()
    }
}
