/*
 * Opens the upload-TTS membership bottom sheet on the current activity, with its buy-card action
 * built from that same activity.
 */
package com.tencent.calvaza.audio

import androidx.fragment.app.FragmentActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.reader.container.view.UploadTTSMemberBottomSheetBuilder
import com.tencent.calvaza.ui.bottomsheet.showForEPaper

internal fun showUploadTTSPayDialogTask() {
    ((WRApplicationContext.sharedInstance()?.currentActivity) as? FragmentActivity)?.let {
        UploadTTSMemberBottomSheetBuilder(it).apply {
            this.buyCardAction = ShowUploadTtsPayDialogAction(it)
        }.build().showForEPaper()
    }
}
