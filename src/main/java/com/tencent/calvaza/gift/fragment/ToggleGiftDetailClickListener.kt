/*
 * Opens a detail fragment for the fragment's available gift, and does nothing when no gift is
 * available.
 */
package com.tencent.calvaza.gift.fragment

import android.view.View

/**
 * 显示当前礼包的详情
 */
class ToggleGiftDetailClickListener(private val fragment: BookBuyGiftFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if(fragment.availableGift != null) {
            val detailFragment = BookGiftDetailFragment(fragment.availableGift?.giftId)
            fragment.startFragment(detailFragment)
        }
    }
}
