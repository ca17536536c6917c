/*
 * Drives the top bar's divider and shadow alpha from how far the chat list has scrolled; scroll
 * state changes are ignored.
 */
package com.tencent.calvaza.notification.fragment

import android.widget.AbsListView
import com.tencent.calvaza.ui.ObservableListView

internal class ChatListScrollListener constructor(private val fragment: NotificationFragment) : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(absListView: AbsListView, i: Int) {

    }

    override fun onScroll(
            absListView: AbsListView,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int)
    {
        if (absListView is ObservableListView) {
            // Only ObservableListView exposes the content scroll offset; mTopBar maps it against
            // the fragment's begin and target offsets to an alpha.
            val listViewScrollY = (absListView as ObservableListView).getContentViewScrollY()
            fragment.mTopBar.computeAndSetDividerAndShadowAlpha(
                    listViewScrollY,
                    fragment.mTopbarAlphaBeginOffset,
                    fragment.mTopbarAlphaTargetOffset)
        }
    }
}
