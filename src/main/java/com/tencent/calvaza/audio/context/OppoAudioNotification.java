/*
 * Shows the audio-playback notification as a media-style foreground notification, with the current
 * item's title, subtitle and a large icon. Both show entry points go through
 * updateNotificationInfoAndShow, which picks the icon source: the book cover when the item has a
 * book id, else the user's avatar when it has a user vid, else the iterable's default drawable.
 * Image loads end in BitmapTarget callbacks that call showAudioNotification. That method fills the
 * shared builder from loadNotifyBuilder and calls startForeground with id 2, which
 * hideNotification later cancels.
 */
package com.tencent.calvaza.audio.context;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.common.a.ai;
import com.tencent.moai.diamond.annotation.NonNull;
import com.tencent.moai.diamond.target.BitmapTarget;
import com.tencent.sqlitelint.R;
import com.tencent.calvaza.audio.itor.AudioItem;
import com.tencent.calvaza.audio.itor.AudioIterable;
import com.tencent.calvaza.book.BookService;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.network.WRService;
import com.tencent.calvaza.push.NotificationHelper;
import com.tencent.calvaza.user.model.UserService;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.imgloader.Covers;
import com.tencent.calvaza.util.imgloader.WRImgLoader;

public class OppoAudioNotification extends BaseAudioNotification {
    private static final String TAG = "OppoAudioNotification";
    /**
     * Holds the most recently built notification; it is replaced on each showAudioNotification
     * call.
     */
    private Notification mNotification;

    /**
     * Created lazily by loadNotifyBuilder and reused afterwards, so every show overwrites the same
     * builder's title, text, icon and actions.
     */
    private NotificationCompat.Builder mBuilder = null;

    public OppoAudioNotification(Service service) {
        super(service);
    }

    @Override
    synchronized public void show(AudioItem audioItem, AudioIterable audioIterable,
                                  boolean isPlaying, String lyric) {

        // The lyric argument is not used by this notification.
        updateNotificationInfoAndShow(audioItem, audioIterable, isPlaying);
    }

    /**
     * The service was started in the background: the notification goes up at once, not playing,
     * so the service is in the foreground (showAudioNotification calls startForeground).
     */
    @Override
    synchronized public void showInBackgroundCreate(AudioItem audioItem, AudioIterable audioIterable) {
        // Passing false makes the middle action show the play icon with the "Start" label.
        updateNotificationInfoAndShow(audioItem, audioIterable, false);
    }

    @Override
    public void hideNotification() {
        // Cancels id 2, the same id passed to startForeground, and then leaves the foreground
        // state, removing the notification.
        NotificationManager notificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
        mService.stopForeground(true);
    }

    private void updateNotificationInfoAndShow(final AudioItem audioItem, final AudioIterable audioIterable, final boolean isPlaying) {
        // With either argument null, nothing is shown or updated.
        if (audioItem == null || audioIterable == null) {
            return;
        }
        Book book = null;
        User user = null;
        // The book id takes priority. A non-empty book id whose book lookup returns null goes
        // straight to the default image, without trying the user vid.
        if (!ai.isNullOrEmpty(audioItem.getBookId())) {
            book = WRKotlinService.of(BookService.class).getBook(audioItem.getBookId());
        } else if (!ai.isNullOrEmpty(audioItem.getUserVid())) {
            user = WRService.of(UserService.class).getUserByUserVid(audioItem.getUserVid());
        }

        if (book != null) {
            // Both callbacks end in emit, so the notification is shown whether the cover renders
            // or only the placeholder does.
            WRImgLoader.getInstance().getCover(mService, book.getCover(), Covers.Size.Middle
            ).into(new BitmapTarget() {
                @Override
                protected void renderBitmap(@NonNull Bitmap resource) {
                    emit(resource);
                }

                @Override
                protected void renderPlaceHolder(Drawable drawable) {
                    WRLog.log(Log.DEBUG, TAG, "updateRemoteView render place holder");
                    emit(null);
                }

                // A null bitmap, sent from the placeholder path, is replaced by the iterable's
                // default drawable before showing.
                private void emit(Bitmap bitmap) {
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(mService.getResources(), audioIterable.getGlobalDefaultDrawable());
                    }
                    showAudioNotification(audioItem, audioIterable, isPlaying, bitmap);
                }
            });
        } else if (user != null) {
            // Same flow as the cover branch, using the user's avatar at avatar size.
            WRImgLoader.getInstance().getAvatar(mService, user, Covers.Size.Avatar).into(new BitmapTarget() {
                @Override
                protected void renderBitmap(@NonNull Bitmap resource) {
                    emit(resource);
                }

                @Override
                protected void renderPlaceHolder(Drawable drawable) {
                    WRLog.log(Log.DEBUG, TAG, "updateRemoteView render place holder");
                    emit(null);
                }

                private void emit(Bitmap bitmap) {
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(mService.getResources(), audioIterable.getGlobalDefaultDrawable());
                    }
                    showAudioNotification(audioItem, audioIterable, isPlaying, bitmap);
                }
            });
        } else {
            // There is no image to load here, so the default drawable is decoded at once and the
            // notification is shown in the same call.
            showAudioNotification(audioItem, audioIterable, isPlaying,
                    BitmapFactory.decodeResource(mService.getResources(), audioIterable.getGlobalDefaultDrawable()));
        }
    }

    final void showAudioNotification(AudioItem audioItem, AudioIterable audioIterable, boolean isPlaying, Bitmap bitmap) {
        // hasPrev and hasNext are looked up by the current audio id and decide whether the prev
        // and next actions get intents.
        NotificationCompat.Builder builder = loadNotifyBuilder(isPlaying, audioIterable.hasPrev(audioItem.getAudioId()),
                audioIterable.hasNext(audioItem.getAudioId()));
        builder.setContentTitle(audioItem.getTitle());
        builder.setContentText(audioItem.getSubTitle());
        builder.setLargeIcon(bitmap);
        mNotification = builder.build();
        if (mNotification == null) {
            return;
        }
        // Reusing id 2 makes repeated calls replace the one notification rather than stack new
        // ones.
        mService.startForeground(2, mNotification);
    }

    @SuppressLint("RestrictedApi")
    private NotificationCompat.Builder loadNotifyBuilder(boolean isPlaying, boolean hasPrev, boolean hasNext) {
        // These settings are applied once, so the content intent and the "when" timestamp stay as
        // they were at first creation.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(mService);
            mBuilder.setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(createToAudioIntent())
                    .setPriority(2)
                    .setWhen(System.currentTimeMillis())
                    .setTicker("正在播放....")
                    .setOngoing(true);
            final androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            mediaStyle.setShowCancelButton(true);
            mediaStyle.setCancelButtonIntent(createToAudioIntent());
            // Indexes 0, 1 and 2 refer to the prev, play/pause and next actions added below, so
            // that add order must be kept.
            mediaStyle.setShowActionsInCompactView(0, 1, 2);

            mBuilder.setStyle(mediaStyle);
            // Lock-screen visibility is set only on SDK 21 and above.
            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
        }

        // mBuilder outlives each call, so its action list is emptied, or created when null, before the prev,
        // play/pause and next entries are added again in that fixed order.
        if (mBuilder.mActions == null) {
            mBuilder.mActions = com.google.common.collect.ai.qY();
        } else {
            mBuilder.mActions.clear();
        }

        // Without a previous item, the pressed-style icon is added with a null intent, so the slot
        // stays in place and index 0 keeps pointing at it.
        if (hasPrev) {
            mBuilder.addAction(com.tencent.calvaza.eink.R.drawable.icon_tts_notification_prev, "Previous",
                    createPrevAudioIntent());
        } else {
            mBuilder.addAction(com.tencent.calvaza.eink.R.drawable.icon_tts_notification_prev_pressed, "Previous", null);
        }
        if (isPlaying) {
            // Pause and Start both use the same play intent; only the icon and label differ with
            // isPlaying.
            mBuilder.addAction(com.tencent.calvaza.eink.R.drawable.icon_tts_notification_pause_oppo_normal, "Pause",
                    createPlayAudioIntent());
        } else {
            mBuilder.addAction(com.tencent.calvaza.eink.R.drawable.icon_tts_notification_play_oppo_normal, "Start",
                    createPlayAudioIntent());
        }
        if (hasNext) {
            mBuilder.addAction(com.tencent.calvaza.eink.R.drawable.icon_tts_notification_next, "Next",
                    createNextAudioIntent());
        } else {
            mBuilder.addAction(com.tencent.calvaza.eink.R.drawable.icon_tts_notification_next_pressed, "Next", null);
        }

        // The channel id is applied on each call, after the actions, before the builder is
        // returned.
        NotificationHelper.addNotifyChannelId(mBuilder);
        return mBuilder;
    }
}
