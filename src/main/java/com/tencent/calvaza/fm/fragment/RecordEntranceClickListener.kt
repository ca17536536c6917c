/*
 * Handles the top-bar record entrance: a click opens a new FMSubmissionFragment, then reports the
 * click to the audio-column log.
 */
package com.tencent.calvaza.fm.fragment

import android.view.View
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class RecordEntranceClickListener(private val fragment: BaseFMFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.startFragment(FMSubmissionFragment())
        OsslogCollect.logReport(OsslogDefine.AudioColumn.RECORD_CLICKED_IN_FM)
    }

}
