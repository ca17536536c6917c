/*
 * Click handler that passes play order 1 to the header's listener, if one is set.
 */
package com.tencent.calvaza.ds.fragment

import android.view.View

private class TTSCatalogueHeaderClickPlayOrder1(private val header: TTSCatalogueHeaderView) : (View) -> Unit {
    override fun invoke(view: View) {
        header.mListener?.clickPlayOrder(1)
    }
}
