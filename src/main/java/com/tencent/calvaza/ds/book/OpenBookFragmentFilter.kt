/*
 * Casts a fragment to BookFragment, and gives null for any other fragment type.
 */
package com.tencent.calvaza.ds.book

import androidx.fragment.app.Fragment
import com.tencent.calvaza.book.fragment.BookFragment

object OpenBookFragmentFilter : (Fragment) -> BookFragment? {
    override fun invoke(it: Fragment): BookFragment? {
        return it as? BookFragment
    }
}
