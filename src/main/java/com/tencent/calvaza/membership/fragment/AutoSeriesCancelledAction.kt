/*
 * Runs after the auto-renew cancel flow clears its login check and sends the user to a
 * cancellation route chosen by the device's API level.
 */
package com.tencent.calvaza.membership.fragment

import android.os.Build
import com.tencent.calvaza.ui.webview.WebViewExplorer
import rx.functions.Action1

internal class AutoSeriesCancelledAction(private val parent: CancelAutoSeriesAction) : Action1<Unit> {
    override fun call(ignore: Unit?) {
        when {
            // Below API level 23 a fixed help page opens in a web view instead of the fragment's
            // own cancel flow.
            Build.VERSION.SDK_INT < 23 -> {
                val url = "https://calvaza.qq.com/wrpage/app/help/detail/qInfiniteCard"
                parent.fragment.startFragment(WebViewExplorer(url, null))
            }
            else -> parent.fragment.gotoCancelAutoSeries()
        }
    }
}
