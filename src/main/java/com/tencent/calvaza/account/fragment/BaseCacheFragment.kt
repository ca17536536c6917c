/*
 * Base for setting screens that list cache sizes. Subclasses supply the title, and
 * getItemViewWithCacheSize builds a vertical row from a name, a size string and a custom
 * right-hand view. It relies on mGroupListView and mTopBar from BaseSettingFragment, so rows
 * should be built once those views are bound.
 */
package com.tencent.calvaza.account.fragment

import android.view.LayoutInflater
import android.view.View
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView
import com.tencent.calvaza.eink.R

abstract class BaseCacheFragment : BaseSettingFragment() {
  /**
   * This is the size text available to subclasses before a real size is known.
   */
  protected val DEFAULT = "0.00M"
  fun getItemViewWithCacheSize(name: String, size: String): QMUICommonListItemView {
    val itemViewHeight = resources.getDimensionPixelSize(R.dimen.cache_item_height)
    val itemViewWithCacheSize = mGroupListView.a(null, name, size,
            QMUICommonListItemView.VERTICAL,
            QMUICommonListItemView.ACCESSORY_TYPE_CUSTOM,
            itemViewHeight)
    itemViewWithCacheSize.addAccessoryCustomView(LayoutInflater.from(activity).inflate(R.layout.clear_cache_right_custom_view, null))
    return itemViewWithCacheSize
  }

  abstract fun titleString(): String

  /**
   * This hook is invoked by BaseSettingFragment.onCreateView after binding, so titleString() must
   * already be answerable then.
   */
  override fun initTopBar() {
    mTopBar.title = titleString()
    mTopBar.addLeftBackImageButton().setOnClickListener { popBackStack() }
  }

}
