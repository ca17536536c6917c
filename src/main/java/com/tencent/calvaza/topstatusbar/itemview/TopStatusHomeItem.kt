/*
 * Renders the home icon with a right divider. Its click listener replaces the base popup behavior:
 * it reports a KVLog event, notifies the mask watchers, then calls clickHome.
 */
package com.tencent.calvaza.topstatusbar.itemview

import android.annotation.SuppressLint
import android.content.Context
import com.tencent.calvaza.maskview.TopStatusMaskClickWatcher
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.topstatusbar.R
import com.tencent.calvaza.topstatusbar.watch.TopStatusClickWatcher
import moai.core.watcher.Watchers

@SuppressLint("ViewConstructor")
class TopStatusHomeItem(context: Context) : BaseTopStatusItem(context) {
    init {
        render(R.drawable.icon_status_bar_home)
        showRightDivider()
        setOnClickListener {
            KVLog.EInkLauncher.Status_Bar_Home_Touch.report()
            Watchers.of(TopStatusMaskClickWatcher::class.java).onClick()
            Watchers.of(TopStatusClickWatcher::class.java).clickHome()
        }
    }

    /**
     * Left empty so mask clicks do not change this item's selection or clickability.
     */
    override fun onClick() {

    }
}
