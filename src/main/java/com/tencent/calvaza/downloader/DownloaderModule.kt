/*
 * Stores the three host-supplied factories in static fields of DownloadTaskManager,
 * DownloadClickNotificationBroadcast and DefaultNotificationDownloadListener. Until init runs,
 * DownloadTaskManager builds tasks with a null client.
 */
package com.tencent.calvaza.downloader

import android.app.Notification
import android.content.Context
import android.content.Intent
import okhttp3.OkHttpClient

object DownloaderModule {
    fun init(getClient: () -> OkHttpClient, getIntent: (Context) -> Intent, addNotifyChannelId: (Notification.Builder) -> Unit) {
        DownloadTaskManager.getClient = getClient
        DownloadClickNotificationBroadcast.getIntent = getIntent
        DefaultNotificationDownloadListener.addNotifyChannelId = addNotifyChannelId
    }
}
