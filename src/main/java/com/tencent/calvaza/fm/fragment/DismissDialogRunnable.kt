package com.tencent.calvaza.fm.fragment

import android.app.Dialog

/**
 * Closes a tip dialog; the FM recording page posts it with a delay so its "too short" tip closes itself.
 */
class DismissDialogRunnable(private val dialog: Dialog) : Runnable {
    override fun run() {
        dialog.dismiss()
    }
}
