/*
 * Pager adapter with exactly two pages whose views come from the fragment, and each page view also
 * serves as the key the pager tracks.
 */
package com.tencent.calvaza.notification.fragment

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class NotificationPagerAdapter(val fragment: NotificationFragment) : PagerAdapter() {
    override fun getCount(): Int {
        // Positions 0 and 1 are the only ones passed to NotificationPage.from.
        return 2
    }

    override fun isViewFromObject(v: View, o: Any): Boolean {
        // An identity check is enough because instantiateItem returns the view itself as the key.
        return v === o
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = fragment.getPageView(NotificationFragment.NotificationPage.from(position))
        // The view must be in the container before the pager uses the returned key.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View?)
    }
}
