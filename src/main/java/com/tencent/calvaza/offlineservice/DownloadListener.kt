/*
 * Callback the download queue calls on each real status change, with canDownload true only for
 * Pending.
 */
package com.tencent.calvaza.offlineservice

interface DownloadListener {
    fun onStatusChanged(canDownload: Boolean, status: Status)
}
