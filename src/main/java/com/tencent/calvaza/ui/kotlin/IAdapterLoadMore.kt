/*
 * Load-more footer logic for a list adapter. It picks the footer item type from canLoadMore and
 * calls doLoadMore when a load-more item is bound, unless the last load failed. It also builds the
 * footer view and renders it either as a loading view or as a clickable error.
 */
package com.tencent.calvaza.ui.kotlin

import android.content.Context
import android.view.View
import com.tencent.calvaza.ui.FixHeightLoadMoreView

interface IAdapterLoadMore {
  var canLoadMore: Boolean
  var loadFailed: Boolean
  var itemTypeLoadMore: Int
  var itemTypeLoadFinish: Int
  var doLoadMore: ((position: Int) -> Unit)?

  fun isLoadMoreType(type: Int): Boolean =
          type == itemTypeLoadFinish || type == itemTypeLoadMore

  fun getLoadMoreType(): Int = if (!canLoadMore) itemTypeLoadFinish else itemTypeLoadMore

  fun checkLoadMore(itemType: Int, position: Int) {
    if (itemType == itemTypeLoadMore) {
      // A failed load stops automatic retries; for example, with loadFailed true, binding position
      // 20 calls nothing.
      if (!loadFailed) doLoadMore?.invoke(position)
    }
  }

  fun createLoadMoreView(context: Context, viewType: Int): View =
          if (viewType == itemTypeLoadMore) {
            FixHeightLoadMoreView(context)
          } else {
            View(context)
          }

  fun renderLoadMoreView(layout: View) {
    if (layout is FixHeightLoadMoreView) {
      if (loadFailed) {
        layout.showError(true)
        layout.isClickable = true
      } else {
        layout.showLoading(true)
        layout.isClickable = false
      }
    }
  }
}
