/*
 * Base class for playlist-like sources of audio items. Subclasses supply navigation by audio id
 * through next, previous, hasNext and hasPrev, while the shared code builds players and the data
 * for the global play button. createPlayer gets a player from the audio manager, seeks it to a
 * start or saved position, and registers a listener that sends every state change back into
 * onPlayStateChange, so subclasses react to playback by overriding that hook.
 * getAudioGlobalButtonData fills the button data from the current item's book, user and review,
 * taking its fallback drawable from provideGlobalDefaultDrawable and its tap target from
 * getGlobalScheme.
 */
package com.tencent.calvaza.audio.itor;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Strings;
import com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData;
import com.tencent.calvaza.audio.WRAudioManager;
import com.tencent.calvaza.audio.context.AudioPlayService;
import com.tencent.calvaza.audio.player.AudioPlayState;
import com.tencent.calvaza.audio.player.AudioPlayUi;
import com.tencent.calvaza.audio.player.AudioPlayer;
import com.tencent.calvaza.audio.player.EmptyPlayer;
import com.tencent.calvaza.audio.player.PlayStateListener;
import com.tencent.calvaza.bookservice.model.BookService;
import com.tencent.calvaza.ds.player.ReactNativePlayerService;
import com.tencent.calvaza.model.domain.Book;
import com.tencent.calvaza.model.domain.User;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.weread.qr.R;
import com.tencent.calvaza.review.model.ReviewWithExtra;
import com.tencent.calvaza.userservice.model.UserServiceKt;
import com.tencent.calvaza.util.WRLog;

import org.jetbrains.annotations.NotNull;

public abstract class AudioIterable{
    private static final String TAG = "AudioIterable";

    public boolean checkPlayable(){
        return true;
    }

    /**
     * Returns a new EmptyIter on each call rather than a shared instance.
     */
    public static AudioIterable empty(){
        return new EmptyIter();
    }

    /**
     * Navigation is keyed by the id of the current audio; next and previous are allowed to return
     * null.
     */
    public abstract @Nullable AudioItem next(String audioId);

    public abstract boolean hasNext(String currentAudioId);

    public abstract @Nullable AudioItem previous(String audioId);

    public abstract boolean hasPrev(String currentAudioId);


    public boolean isSingle(){
        return true;
    }

    /**
     * Hook called by the listener that createPlayer attaches, with the player and item that player
     * was built for; the base implementation does nothing.
     */
    public void onPlayStateChange(int state, AudioPlayer player, AudioItem audioItem, Object o){
//      do nothing
    }

    protected String getGlobalScheme(@NotNull AudioItem audioItem){
        String reviewId = audioItem.getReviewId();
        ReviewWithExtra review = audioItem.getReview();
        // review type 16 is kept, every other review is opened as type 15
        boolean isPreview = review != null && audioItem.getReview().getType() == 16;
        if (!Strings.isNullOrEmpty(reviewId)){
            return "calvaza://reviewDetail?reviewId=" + reviewId + "&style=1&reviewType=" + (isPreview ? 16 : 15);
        }
        return "";
    }

    public void release(){
    }

    public boolean isStopAutoPlay(){
        return false;
    }

    /** The call form of {@link #provideGlobalDefaultDrawable()} that the notifications and the lecture iterator use. */
    public final int getGlobalDefaultDrawable(){
        return provideGlobalDefaultDrawable();
    }

    public int provideGlobalDefaultDrawable(){
        return R.drawable.avatar_default_medium;
    }

    public @Nullable AudioItem updateWaveFilter(AudioItem audioItem){
        return null;
    }

    /**
     * Final, so it behaves the same for every iterator: it ignores the current item and asks the
     * React Native player service to jump to the last played item.
     */
    public final void onAudioNotificationClick(Context context){
        ReactNativePlayerService.INSTANCE.jumpLastPlayItem(context);
    }

    public AudioPlayer createPlayer(final @NonNull AudioItem audioItem, @Nullable AudioPlayUi ui, @Nullable AudioPlayer oldPlayer){
        // A null or empty audio id can't be played, so the shared EmptyPlayer instance is returned
        // without asking the manager.
        if (Strings.isNullOrEmpty(audioItem.getAudioId())){
            WRLog.log(Log.ERROR, TAG, "empty audioItem of:" + this.getClass().getName());
            return EmptyPlayer.getINSTANCE();
        }
        final AudioPlayer audioPlayer = WRAudioManager.instance().createAudioPlayer(
                audioItem.getAudioId(), audioItem.getReviewId(), audioItem.getAlbumId(),
                audioItem.getTrackId(), audioItem.isAudition(), audioItem.isXiMaLaYaAudition(),
                ui, audioItem.getWaveFilter(), null);
        // The manager may return null; then no seek or listener is set up and null is returned to
        // the caller.
        if (audioPlayer != null){
            long startTime = audioItem.getStartTime();
            // A negative start time means resume: the saved progress for this audio id, given the
            // item's duration, is used instead. A start of zero skips the seek.
            if (startTime < 0){
                startTime = WRAudioManager.instance().getAudioProgress(audioItem.getAudioId(), audioItem.getDuration());
            }
            if (startTime != 0){
                WRLog.log(Log.INFO, TAG, "audio older present time:" + startTime + ",total:" + audioItem.getDuration());
                audioPlayer.seekTo(startTime);
            }
            // Registered under the TAG key; the listener ignores PCM data and only forwards state
            // changes.
            audioPlayer.addStateListener(TAG, new PlayStateListener() {
                @Override
                public void onPCMRead(byte[] data, int millis, long progress) {
                    // Nothing
                }

                @Override
                public void stateChanged(int state, Object param) {
                    onPlayStateChange(state, audioPlayer, audioItem, param);
                }
            });
        }
        return audioPlayer;
    }

    public boolean needShowGlobalButtonAndNotification(){
        return true;
    }

    /**
     * Whether the global button stays shown once play stops, e.g. to offer buying a lecture whose
     * trial has ended. Off unless an iterator says so.
     */
    public boolean needShowGlobalButtonOnStop(){
        return false;
    }

    /**
     * Only Playing maps to Paused; Stop, Paused and any other state, null included, map to
     * Playing.
     */
    public AudioPlayState toggle(AudioPlayState state){
        if (state == AudioPlayState.Playing){
            return AudioPlayState.Paused;
        }else if (state == AudioPlayState.Stop){
            return AudioPlayState.Playing;
        }else if (state == AudioPlayState.Paused){
            return AudioPlayState.Playing;
        }
        return AudioPlayState.Playing;
    }

    public AudioGlobalButtonData getAudioGlobalButtonData(AudioItem currentPlayItem){
        // Every call clears the global-button-shown flag on the play service before any data is
        // built.
        AudioPlayService.setGlobalButtonShow(false);
        AudioGlobalButtonData data = new AudioGlobalButtonData();
        data.setDefaultDrawableId(provideGlobalDefaultDrawable());
        data.setTime(System.currentTimeMillis());

        // With a null item, only the default drawable and the time are set.
        if (currentPlayItem != null){
            String bookId = currentPlayItem.getBookId();
            if (!Strings.isNullOrEmpty(bookId)){
                final Book book = WRKotlinService.of(BookService.class).getBook(bookId);
                if (book != null && book.getCover() != null){
                    data.setCoverUrl(book.getCover());
                }
                // The book id is stored even when no book or cover is found.
                data.setBookId(bookId);
            }
            String userVid = currentPlayItem.getUserVid();
            if (!Strings.isNullOrEmpty(userVid)){
                User user = UserServiceKt.userService().getUserByUserVid(userVid);
                if (user != null && user.getAvatar() != null){
                    data.setAvatarUrl(user.getAvatar());
                }
            }
            String reviewId = currentPlayItem.getReviewId();
            // A non-null but empty review id is still copied here, although getGlobalScheme
            // returns an empty scheme for it.
            if (reviewId != null){
                data.setReviewId(reviewId);
            }
            data.setScheme(getGlobalScheme(currentPlayItem));
        }

        return data;
    }
}
