// Stand-in for vlayout (com.alibaba.android.vlayout 1.2.x, not served at a version that resolves), under the minified names the callers use: written from the project's callers on androidx RecyclerView 1.3.
package com.alibaba.android.vlayout.m

import android.view.View
import com.alibaba.android.vlayout.LayoutHelper

/** BaseLayoutHelper (minified m.b_2): a helper with single-side padding/margin setters and a bind listener for its layout view. */
open class b_2 : LayoutHelper() {
    /** LayoutViewBindListener. */
    interface a {
        fun onBind(layoutView: View, baseLayoutHelper: b_2)
    }

    var layoutViewBindListener: a? = null

    fun setPaddingLeft(v: Int) { paddings[0] = v }
    fun setPaddingTop(v: Int) { paddings[1] = v }
    fun setPaddingRight(v: Int) { paddings[2] = v }
    fun setPaddingBottom(v: Int) { paddings[3] = v }

    /** setPaddingLeft under its minified name. */
    fun c(v: Int) = setPaddingLeft(v)

    /** setPaddingRight under its minified name. */
    fun d(v: Int) = setPaddingRight(v)
}

/** MarginLayoutHelper as the callers type it: any helper. */
typealias j = LayoutHelper
typealias i = com.alibaba.android.vlayout.layout.LinearLayoutHelper
typealias l = com.alibaba.android.vlayout.layout.SingleLayoutHelper
typealias g_2 = com.alibaba.android.vlayout.layout.GridLayoutHelper
typealias m = com.alibaba.android.vlayout.layout.StickyLayoutHelper
