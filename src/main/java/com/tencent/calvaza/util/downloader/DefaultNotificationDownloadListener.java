/*
 * Shows one system notification per download and keeps it current through the download callbacks.
 * onStart builds the notification and derives its id from a hash of the item key; progress,
 * success, failure and abort then update or remove that notification through the builder and id
 * stored on the instance. One listener therefore tracks one download at a time, and onStart must
 * come first, since the other paths use its builder. Success and failure attach a broadcast
 * PendingIntent whose extras DownloadClickNotificationBroadcast reads when the user taps.
 */
package com.tencent.calvaza.util.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.push.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

import moai.io.Hashes;
import moai.rx.R;

public class DefaultNotificationDownloadListener implements DownloadListener {

    private NotificationManager mNotificationManager;
    private Notification.Builder mNotificationBuilder;
    private Context mContext;
    /**
     * Stays -1 until onStart, so cancel before then passes -1 to NotificationManager.
     */
    private int mNotifyId = -1;
    /**
     * Last progress value shown; starting at -1 means the first update shown must exceed 4.
     */
    private int currentPercent = -1;

    public DefaultNotificationDownloadListener(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onStart(long downloadingId, final String itemKey) {
        mNotificationBuilder = getNotification(DownloadTaskManager.getInstance()
                .getDownloadFileName(itemKey));
        // A positive hash of the key gives a stable id, so later notify calls for the same item
        // replace the notification instead of stacking new ones.
        mNotifyId = Hashes.BKDRHashPositiveInt(itemKey);
        mNotificationManager.notify(mNotifyId,
                mNotificationBuilder.build());
    }

    @Override
    public void onProgress(long downloadingId, String itemKey, int progress) {
        update(progress);
    }

    @Override
    public void onSuccess(long downloadingId, String itemKey, String destPath) {
        finish(itemKey, destPath);
    }

    @Override
    public void onFail(long downloadingId, String itemKey, String message) {
        error(itemKey, message);
    }

    @Override
    public void onAbort(long downloadingId, String itemKey) {
        cancel();
    }

    public void cancel() {
        mNotificationManager.cancel(mNotifyId);
    }

    /**
     * Uses the notification id as request code with FLAG_UPDATE_CURRENT, so a later intent for the
     * same item replaces the earlier extras rather than creating a second PendingIntent.
     */
    private PendingIntent buildIntent(HashMap<String, String> extras) {
        Intent intent = new Intent(WRApplicationContext.sharedInstance(),
                DownloadClickNotificationBroadcast.class);
        for (Map.Entry<String, String> extra : extras.entrySet()) {
            intent.putExtra(extra.getKey(), extra.getValue());
        }
        return PendingIntent.getBroadcast(WRApplicationContext.sharedInstance(),
                mNotifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void error(String itemKey, String message) {
        HashMap<String, String> map = new HashMap<>();
        map.put("msg", message);
        map.put("url", itemKey);
        // Auto-cancel lets a tap dismiss it and setProgress(0, 0, false) removes the bar; with no
        // path extra, a tap sends the receiver down its launcher branch.
        mNotificationBuilder.setAutoCancel(true)
                .setContentIntent(buildIntent(map))
                .setContentText(DownloadTaskManager.getInstance()
                        .getDownloadFileName(itemKey) + "下载失败!")
                .setProgress(0, 0, false);
        mNotificationManager.notify(mNotifyId,
                mNotificationBuilder.build());
    }

    private void finish(String itemKey, String destPath) {
        HashMap<String, String> map = new HashMap<>();
        map.put("path", destPath);
        map.put("url", itemKey);
        // The path extra makes the receiver open the downloaded file on tap.
        mNotificationBuilder.setAutoCancel(true)
                .setContentIntent(buildIntent(map))
                .setContentText(DownloadTaskManager.getInstance()
                        .getDownloadFileName(itemKey) + "下载完成")
                .setProgress(0, 0, false);
        mNotificationManager.notify(mNotifyId,
                mNotificationBuilder.build());
    }

    private void update(int progress) {
        // Throttles redraws: from -1 the first value shown is 5, then 11, each more than 5 above
        // the last shown; 100 always shows, so completion is never skipped.
        if (progress > currentPercent + 5 || progress == 100) {
            currentPercent = progress;
            mNotificationBuilder.setProgress(100, progress, false);
            mNotificationManager.notify(mNotifyId,
                    mNotificationBuilder.build());
        }
    }

    private Notification.Builder getNotification(String fileName) {
        Notification.Builder builder = new Notification.Builder(mContext);
        builder.setContentTitle(mContext.getString(R.string.app_name));
        builder.setContentText(fileName + "下载中");
        // API 21 and up gets a separate small icon plus the launcher image as large icon; older
        // versions use the launcher image as the small icon.
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(com.tencent.calvaza.eink.R.drawable.icon_notification_white_logo);
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                    com.tencent.sqlitelint.R.drawable.ic_launcher));
        } else {
            builder.setSmallIcon(com.tencent.sqlitelint.R.drawable.ic_launcher);
        }
        // Indeterminate bar until the first shown progress update makes it determinate.
        builder.setProgress(100, 0, true);
        NotificationHelper.addNotifyChannelId(builder);
        return builder;
    }

}
