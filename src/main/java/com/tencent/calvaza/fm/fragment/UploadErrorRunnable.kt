/*
 * Runs after an upload failure passed in through UploadErrorAction. It dismisses the owning
 * fragment's upload dialog, shows the failure toast and logs the throwable at error level under
 * FMRecordFragment's tag.
 */
package com.tencent.calvaza.fm.fragment

import android.util.Log

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog

class UploadErrorRunnable(private val owner: UploadErrorAction, private val throwable: Throwable) : Runnable {
    override fun run() {
        owner.fragment.mUploadDialog?.dismiss()
        Toasts.s(R.string.fm_upload_failed)
        WRLog.log(Log.ERROR, TAG, "error on uploading audio file", throwable)
    }

    companion object {
        private val TAG = FMRecordFragment::class.java.simpleName
    }

}
