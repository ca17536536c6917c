/*
 * Supplies one full-width divider row for the bookstore list. A fresh empty BookStoreBanner goes
 * to the base adapter because the divider shows no data. The count is fixed at 1, and each holder
 * is a plain View painted with the list divider color and sized to the divider height dimension.
 * Binding does nothing.
 */
package com.tencent.calvaza.store.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.m.j
import com.alibaba.android.vlayout.m.l
import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.store.cursor.BookStoreClickCallback
import com.tencent.calvaza.store.model.BookStoreBanner
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreDividerAdapter (context: Context,
                               imageFetcher: ImageFetcher,callback: BookStoreClickCallback)
    : BookStoreRecyclerAdapter(context, BookStoreBanner(), imageFetcher, callback) {
  var callback: BookStoreClickCallback = callback

  /**
   * The bookstore horizontal padding dimension is passed to both the c and d calls.
   */
  override fun createLayoutHelper(): j {
    return l().also {
      it.c(
        mContext.resources.getDimensionPixelSize(R.dimen.bookstore_horizontal_padding)
      )
      it.d(
        mContext.resources.getDimensionPixelSize(R.dimen.bookstore_horizontal_padding)
      )
    }
  }

  override fun onBindViewHolder(holder: VH, position: Int) {

  }

  override fun getItemCount(): Int {
    return 1
  }
  /**
   * The second argument is ignored, so every holder is the same divider view.
   */
  override fun onCreateViewHolder(parent: ViewGroup, position: Int): VH {
    val dividerView = View(parent.context)
    dividerView.setBackgroundColor(androidx.core.content.a.a(dividerView.context, com.tencent.calvaza.ui.R.color.list_divider))
    val height = h.a(dividerView.context, com.tencent.calvaza.aidl.R.dimen.list_divider_height)
    dividerView.layoutParams=RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    return VH(dividerView)
  }


  override fun getItemViewType(position: Int): Int {
    return 18
  }
}
