/*
 * Declares a feature hook that sets up the invite-friend button on the account page from a
 * fragment, group list and section, and is told when that button is shown.
 */
package com.tencent.calvaza.feature

import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment

import moai.feature.Feature

interface InviteFriendAtMyAccount: Feature {
    /**
     * 初始化邀请好友按钮
     */
    fun initInviteButton(fragment:CalvaZaFragment,groupListView: QMUIGroupListView, listener: QMUIGroupListView.Section)

    /**
     * 展示邀请好友按钮后触发
     */
    fun onInviteButtonShow()
}
