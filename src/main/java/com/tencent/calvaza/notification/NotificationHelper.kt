/*
 * Builds, decorates and posts system notifications, and registers their channels. The three
 * channels are fixed when the object is first used, and the first channel in the list is the
 * default for every builder. Callers should run initNotificationChannel before posting on Android
 * 8.0 and later. A builder made by generateNotificationBuilder may carry a picture URL from
 * setBigPicUrl. showNotification then either posts it straight away or first loads the image, and
 * both paths end in realShowNotification, which sets icons and flags and uses a fresh id.
 */
package com.tencent.calvaza.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.tencent.calvaza.brandutil.BrandUtil
import com.tencent.calvaza.imgloader.BitmapTarget
import com.tencent.calvaza.imgloader.WRImgLoader
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.weread.qr.R

object NotificationHelper {
    /**
     * Order matters: index 0 is the default channel used by generateNotificationBuilder and
     * addNotifyChannelId.
     */
    private val channelIdList = ArrayList<WRChannel>()
    private const val BIG_PIC_URL = "BIG_PIC_URL"

    private fun initBuilderIcons(builder: NotificationCompat.Builder): NotificationCompat.Builder {
        builder.setSmallIcon(R.drawable.icon_notification_white_logo)
        // The large icon is decoded from resources again on every call, both when the builder is
        // made and when it is posted.
        builder.setLargeIcon(BitmapFactory.decodeResource(ModuleContext.app.context.resources, R.drawable
                .ic_launcher))
        return builder
    }

    private fun initNotificationFlag(notification: Notification) {
        // This assigns the flags rather than adding to them, so any flags the built notification
        // already carried are replaced by these two.
        notification.flags = Notification.FLAG_INSISTENT or Notification.FLAG_AUTO_CANCEL
    }

    init {
        // Only the first channel's id depends on the device brand; the display name and the other
        // two channels are the same either way.
        if (BrandUtil.isSamsung()) {
            channelIdList.add(WRChannel("channel_calvaza_samsung", "微信读书"))
        }else {
            channelIdList.add(WRChannel("channel_calvaza", "微信读书"))
        }
        channelIdList.add(WRChannel("channel_book_status_change", "书籍状态变动"))
        channelIdList.add(WRChannel("channel_social_moment", "相关社交动态"))
    }

    class WRChannel(val channelId: String, val channelName: String)

    internal fun realShowNotification(item: NotificationCompat.Builder) {
        initBuilderIcons(item)
        val notification = item.build()
        initNotificationFlag(notification)
        /**
         * Each post takes a new id from the counter, so posted notifications never replace one
         * another.
         */
        val notifyId = NotificationId.generateNotificationId()
        val notificationManager = ModuleContext.app.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notifyId, notification)
    }

    private fun showBigPicNotification(url: String, builder: NotificationCompat.Builder) {
        // Posting is asynchronous: the notification appears only when renderBitmap is called, and
        // nothing is posted from the placeholder callback.
        WRImgLoader.getOriginal(ModuleContext.app.context, url).into(object : BitmapTarget() {
            override fun renderPlaceHolder(holder: Drawable?) {

            }

            override fun renderBitmap(bitmap: Bitmap) {
                val style = NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                builder.setStyle(style)
                realShowNotification(builder)
            }
        })
    }

    fun addNotifyChannelId(builder: NotificationCompat.Builder) {
        // Channel ids only exist from API 26; older versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelIdList[0].channelId)
        }
    }

    fun clearAllNotification() {
        val notificationManager =
                ModuleContext.app.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
    }

    fun generateNotificationBuilder(): NotificationCompat.Builder {
        return NotificationCompat.Builder(ModuleContext.app.context, channelIdList[0].channelId).also {
            initBuilderIcons(it)
        }
    }

    fun initNotificationChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (item in channelIdList) {
                // Every channel gets default importance, a badge and no sound.
                val channel = NotificationChannel(item.channelId, item.channelName, NotificationManager.IMPORTANCE_DEFAULT).also {
                    it.setShowBadge(true)
                    it.setSound(null, null)
                }

                val notificationManager = ModuleContext.app.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                notificationManager?.createNotificationChannel(channel)
            }
        }
    }

    fun setBigPicUrl(item: NotificationCompat.Builder, url: String) {
        val bundle = Bundle()
        bundle.putString(BIG_PIC_URL, url)
        // The URL travels inside the builder's extras so that showNotification can read it back
        // later under the same key.
        item.addExtras(bundle)
    }

    fun showNotification(item: NotificationCompat.Builder) {
        val url = item.extras.getString(BIG_PIC_URL)
        // A null or empty URL takes the plain path; for example, a builder never passed to
        // setBigPicUrl has no such extra and is posted at once.
        if (!url.isNullOrEmpty()) {
            showBigPicNotification(url, item)
        } else {
            realShowNotification(item)
        }
    }
}
