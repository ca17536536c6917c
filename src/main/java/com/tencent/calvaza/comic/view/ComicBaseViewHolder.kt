/*
 * Base RecyclerView holder for comic reader items; each subclass stores the page it is showing in
 * mReaderPage.
 */
package com.tencent.calvaza.comic.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tencent.calvaza.comic.domain.ReaderPage

open class ComicBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mReaderPage: ReaderPage? = null
}
