/*
 * Builds the offline download tip text and shows it in a dialog with download-on-mobile and cancel
 * buttons. The dialog's result comes back as an Observable of Int.
 */
package com.tencent.calvaza.home.fragment

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.DialogHelper

import java.util.Locale

import rx.Observable
import rx.functions.Func1

internal class OfflineTipDialogFunc(private val controller: ShelfController, private val consumeByte: Long?) : Func1<Boolean, Observable<Int>> {
    override fun call(b: Boolean): Observable<Int> {
        // Long.MAX_VALUE means the download size is unknown, so the tip leaves it out
        val tip = if (consumeByte == null || consumeByte != Long.MAX_VALUE) {
            // The size is shown in megabytes: 10,485,760 bytes / 1024 / 1024 gives 10.0 for the
            // format string.
            String.format(Locale.getDefault(),
                            controller.activity!!.resources
                                    .getString(R.string.offline_mode_download_tip_with_consume),
                            consumeByte!!.toDouble() / 1024 / 1024)
        } else {
            controller.activity!!.resources.getString(R.string.offline_mode_download_tip)
        }
        // The button string ids are passed in so that the returned Int can be compared with
        // R.string.download_in_mobile.
        return DialogHelper.showMessageDialog(controller.mParent.context,
                tip,
                intArrayOf(R.string.download_in_mobile, R.string.cancel))
    }
}
