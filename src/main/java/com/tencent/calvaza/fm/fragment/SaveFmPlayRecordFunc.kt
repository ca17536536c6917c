/*
 * Rx mapping step that, given the column id, saves the review at the stored position as the FM
 * play record and remembers the column as the last one read.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.util.WRLog
import rx.functions.Func1

internal class SaveFmPlayRecordFunc(private val fragment: BaseFMFragment, private val position: Int) : Func1<String?, Void?> {
    override fun call(columnId: String?): Void? {
        WRLog.log(Log.INFO, fragment.TAG,
                "saveFmPlayRecord:" +
                        ",columnId:" + columnId +
                        ",reviewId:" + fragment.fmAdapter.reviews[position].reviewId)
        // position must still be a valid index into the adapter's reviews when this runs, since
        // both the log above and this call read it.
        fragment.mFMService.saveFmPlayRecord(columnId,
                fragment.fmAdapter.reviews[position].reviewId)

        val settingManager = AccountSettingManager.getInstance()
        // A null or empty column id is stored as the fixed default id instead.
        settingManager.setLastFmReadColumnId(if (columnId.isNullOrEmpty()) "FM43_2" else columnId)
        // Void has no instance, so null is the only value this can return.
        return null
    }
}
