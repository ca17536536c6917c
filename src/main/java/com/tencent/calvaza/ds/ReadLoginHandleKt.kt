@file:JvmName("ReadLoginHandleKt")

package com.tencent.calvaza.ds

import com.tencent.calvaza.ds.album.AlbumService
import com.tencent.calvaza.ds.audio.AudioService
import kotlinx.coroutines.CoroutineScope

// Prepares album and audio services once the user is logged in.
val readLoginHandler: suspend CoroutineScope.(Long) -> Unit = {
    AlbumService.prepareReportChannel(this)
    AlbumService.prepareDownloadChannel(this)
    AudioService.removeAllDownloadTasks()
    AudioService.prepareAudioSettings()
    AudioService.prepareLastRecordProgressFlow()
}
