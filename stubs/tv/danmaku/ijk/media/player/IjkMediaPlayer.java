// Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer, in the maker's fork, is not served): a plain
// player over android.media.MediaPlayer. Sources come through IMediaDataSource (as a
// MediaDataSource), the ijk options are kept but only the speed, volume and stream type act, the
// fork's high/low-pass filters are kept as values, and MediaPlayer's events are handed to the ijk
// listeners (an error goes to OnErrorListener, then to the fork's OnWHErrorListener).
package tv.danmaku.ijk.media.player;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Every ijk call and event here goes through one android.media.MediaPlayer made with the object,
 * so decoding, formats, states and error codes follow MediaPlayer rather than ijkplayer's native
 * ffmpeg core.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private final Map<String, Object> options = new HashMap<>();
    private boolean logEnabled;
    private boolean prepared;
    private float speed = 1.0f;
    private float highpass;
    private float lowpass;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnWHErrorListener onWHErrorListener;
    private OnInfoListener onInfoListener;
    private OnLogListener onLogListener;
    private OnTimedTextListener onTimedTextListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(mp -> {
            prepared = true;
            applySpeed();
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            log("prepared");
        });
        player.setOnCompletionListener(mp -> {
            if (onCompletionListener != null) onCompletionListener.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            boolean handled = onErrorListener != null && onErrorListener.onError(this, what, extra);
            if (onWHErrorListener != null) {
                handled |= onWHErrorListener.onWHError(this, what, String.valueOf(extra));
            }
            return handled;
        });
        player.setOnInfoListener((mp, what, extra) ->
                onInfoListener != null && onInfoListener.onInfo(this, what, extra));
        player.setOnTimedTextListener((mp, text) -> {
            if (onTimedTextListener != null) {
                onTimedTextListener.onTimedText(this, player.getCurrentPosition(),
                        text == null ? null : new IjkTimedText(text.getBounds(), text.getText()));
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (onVideoSizeChangedListener != null) {
                // The sample aspect ratio is always reported as 1/1 in this stub, unlike
                // ijkplayer, which passes the stream's own ratio.
                onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, 1, 1);
            }
        });
    }

    private void log(String text) {
        if (logEnabled && onLogListener != null) {
            Message msg = Message.obtain();
            msg.obj = text;
            onLogListener.onLog(this, msg);
        }
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setOption(int category, String name, long value) {
        // Options only go into the map, keyed as category, colon and name (category 4, "x" gives
        // "4:x"), and nothing reads them back, unlike ijkplayer, which hands them to its native
        // player.
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setDataSource(final IMediaDataSource source) {
        player.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return source.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return source.getSize();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        });
    }

    public void prepareAsync() throws IllegalStateException {
        prepared = false;
        player.prepareAsync();
    }

    public void start() throws IllegalStateException {
        player.start();
        applySpeed();
    }

    public void pause() throws IllegalStateException {
        player.pause();
    }

    public void stop() throws IllegalStateException {
        player.stop();
        prepared = false;
    }

    public void reset() {
        player.reset();
        prepared = false;
        speed = 1.0f;
    }

    public void release() {
        player.release();
        prepared = false;
    }

    public void seekTo(long msec) throws IllegalStateException {
        // MediaPlayer takes an int, so a long beyond Integer.MAX_VALUE is cut to it and a negative
        // value becomes 0, where ijkplayer passes the long on.
        player.seekTo((int) Math.min(Integer.MAX_VALUE, Math.max(0, msec)));
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        applySpeed();
    }

    /** The speed in use; defaultValue when none was set. */
    public float getSpeed(float defaultValue) {
        return speed > 0 ? speed : defaultValue;
    }

    private void applySpeed() {
        if (!prepared || speed <= 0) {
            return;
        }
        try {
            boolean playing = player.isPlaying();
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!playing && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException | IllegalArgumentException ignored) {
            // Not in a state that takes a speed; it is applied again on prepare and start.
        }
    }

    /** The fork's high-pass filter cut-off in Hz (0: off); kept, not applied. */
    public void setHighpass(float hz) {
        highpass = hz;
    }

    /** The fork's low-pass filter cut-off in Hz (0: off); kept, not applied. */
    public void setLowpass(float hz) {
        lowpass = hz;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnWHErrorListener(OnWHErrorListener listener) {
        onWHErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnLogListener(OnLogListener listener) {
        onLogListener = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }
}
