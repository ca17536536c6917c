/*
 * Keeps one system notification per download in step with its events. onStart builds the
 * notification and derives its id from the URL. onProgress moves the bar in steps, onSuccess or
 * onFail turn it into a tappable, auto-cancelling result, and onAbort removes it. Tapping sends a
 * broadcast to DownloadClickNotificationBroadcast with the path or the error message as extras.
 * onStart must come first, since the other handlers use the builder and id it sets.
 */
package com.tencent.calvaza.downloader

import com.tencent.calvaza.R
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import com.tencent.calvaza.modulecontext.ModuleContext
import moai.io.Hashes

open class DefaultNotificationDownloadListener(private val mContext: Context) : DownloadListener {

    companion object {
        /**
         * Optional hook run on each new builder in getNotification; when null, the builder is used
         * as built.
         */
        var addNotifyChannelId: ((Notification.Builder) -> Unit)? = null
    }

    private val mNotificationManager: NotificationManager
    /**
     * Stays -1 until onStart sets it. It is also the PendingIntent request code, so each URL gets
     * its own click intent.
     */
    private var mNotifyId = -1
    /**
     * Last percent shown. Starting at -1 means the first update must reach 5 percent (or be 100)
     * to be shown.
     */
    private var currentPercent= -1
    private var mNotificationBuilder: Notification.Builder? = null

    init {
        mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    private fun getNotification(fileName: String): Notification.Builder {
        val builder = Notification.Builder(this.mContext)
        builder.setContentTitle(this.mContext.getString(R.string.app_name))
        builder.setContentText(fileName + "下载中")
        builder.setSmallIcon(R.drawable.icon_notification_white_logo)
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_launcher))
        // Indeterminate bar until the first accepted progress update switches it to a determinate
        // one.
        builder.setProgress(100, 0, true)
        addNotifyChannelId?.invoke(builder)
        return builder
    }

    private fun buildIntent(map: HashMap<String, String?>) : PendingIntent{
        val intent = Intent(ModuleContext.app.context, DownloadClickNotificationBroadcast::class.java)
        for (entry in map.entries) {
            val key = entry.key
            val `val` = entry.value
            intent.putExtra(key, `val`)
        }
        // Same request code plus FLAG_UPDATE_CURRENT means a later result for the same URL
        // replaces the extras of the existing intent.
        return PendingIntent.getBroadcast(ModuleContext.app.context, mNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun error(url: String?, msg: String?) {
        val map = HashMap<String, String?>()
        map["msg"] = msg
        map["url"] = url
        // Needs onStart to have run, since the builder is dereferenced with !!, and needs a
        // non-null url.
        mNotificationBuilder!!.setAutoCancel(true).setContentIntent(buildIntent(map))
                .setContentText(DownloadTaskManager.getInstance().getDownloadFileName(url!!) + "下载失败!")
                .setProgress(0, 0, false)
        mNotificationManager.notify(mNotifyId, mNotificationBuilder!!.build())
    }

    private fun finish(url: String?, path: String?) {
        val map = HashMap<String, String?>()
        map["path"] = path
        map["url"] = url
        mNotificationBuilder!!.setAutoCancel(true).setContentIntent(buildIntent(map))
                .setContentText(DownloadTaskManager.getInstance().getDownloadFileName(url!!) + "下载完成")
                .setProgress(0, 0, false)
        mNotificationManager.notify(mNotifyId, mNotificationBuilder!!.build())
    }

    private fun update(percent: Int) {
        // refresh the notification only after more than 5 percent of progress, or when done
        if (percent > currentPercent + 5 || percent == 100){
            // E.g. with 10 shown, 15 is skipped and 16 is shown; 100 is shown whenever it arrives.
            currentPercent = percent
            mNotificationBuilder!!.setProgress(100, percent, false)
            mNotificationManager.notify(mNotifyId, mNotificationBuilder!!.build())
        }
    }

    fun cancel() {
        mNotificationManager.cancel(mNotifyId)
    }

    override fun onStart(id: Long, url: String?) {
        mNotificationBuilder = getNotification(DownloadTaskManager.getInstance().getDownloadFileName(url!!))
        // The id comes from a hash of the URL, so repeat downloads of one URL reuse and overwrite
        // the same notification.
        mNotifyId = Hashes.BKDRHashPositiveInt(url)
        mNotificationManager.notify(mNotifyId, mNotificationBuilder!!.build())
    }

    override fun onFail(id: Long, url: String?, errmsg: String?) {
        error(url, errmsg)
    }

    override fun onSuccess(id: Long, url: String?, path: String?) {
        finish(url, path)
    }

    override fun onProgress(id: Long, url: String?, percent: Int, speed: Long) {
        update(percent)
    }

    override fun onAbort(id: Long, url: String?) {
        cancel()
    }
}
