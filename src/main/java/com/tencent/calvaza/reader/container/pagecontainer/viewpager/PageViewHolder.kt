/*
 * Holds one reader page view for a RecyclerView pager.
 */
package com.tencent.calvaza.reader.container.pagecontainer.viewpager

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.reader.container.pageview.PageViewInf

class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    init {
        // Construction throws IllegalArgumentException unless the view implements PageViewInf.
        require(view is PageViewInf) { "view 不是 PageViewInf" }
    }
}
