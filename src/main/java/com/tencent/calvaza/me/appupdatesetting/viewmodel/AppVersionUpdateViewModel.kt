/*
 * Holds app update screen state: two plain flags that collectors cannot observe, plus StateFlows
 * that start from default-constructed info objects.
 */
package com.tencent.calvaza.me.appupdatesetting.viewmodel

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow

class AppVersionUpdateViewModel : ViewModel() {

    var isChecking = false

    var isFinishDownload = false

    val msgInfo = MutableStateFlow(MsgInfo())

    val downLoadInfo = MutableStateFlow(DownLoadInfo())

    val checkBtnInfo = MutableStateFlow(CheckBtnInfo())

    val hasUpdate = MutableStateFlow(false)

    val isDownloading = MutableStateFlow(false)
}
