// Stand-in for ijkplayer's IMediaPlayer (ijkplayer, in the maker's fork, is not served): the player's
// listener interfaces and info codes, with the fork's extra error and log listeners.
package tv.danmaku.ijk.media.player;

import android.os.Message;

public interface IMediaPlayer {
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;
    int MEDIA_INFO_AUDIO_RENDERING_START = 10002;
    int MEDIA_INFO_AUDIO_SEEK_RENDERING_START = 10009;
    int MEDIA_ERROR_UNKNOWN = 1;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /** The fork's error report with a text detail. */
    interface OnWHErrorListener {
        boolean onWHError(IMediaPlayer mp, int what, String extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnLogListener {
        void onLog(IMediaPlayer mp, Message msg);
    }

    interface OnTimedTextListener {
        void onTimedText(IMediaPlayer mp, int audioClock, IjkTimedText text);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }
}
