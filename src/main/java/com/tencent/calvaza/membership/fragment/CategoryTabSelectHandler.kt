/*
 * Maps a category tab index to a logged click and a store screen. Index 0 opens the book store,
 * and 1 to 3 open category book lists for fixed category ids. Any other index does nothing.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.store.fragment.CategoryBookListWithMenuFragment
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class CategoryTabSelectHandler(private val fragment: MemberCardFragment) : (Int) -> Unit {
    override fun invoke(index: Int) {
        // These branches are matched by position, so they must follow the tab order of the view
        // that reports the index.
        when (index) {
            0 -> {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Publish_Clk)
                fragment.startFragment(BookStoreFragment())
            }
            1 -> {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Lecture_Clk)
                fragment.startFragment(CategoryBookListWithMenuFragment("100"))
            }
            2 -> {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Comic_Clk)
                fragment.startFragment(CategoryBookListWithMenuFragment("2400001"))
            }
            3 -> {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Novel_Clk)
                fragment.startFragment(CategoryBookListWithMenuFragment("600"))
            }
        }
    }
}
