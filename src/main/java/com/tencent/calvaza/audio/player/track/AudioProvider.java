/*
 * Defines the contract for sources that hand out decoded PCM. Subclasses implement preparation,
 * reading, seeking and position reporting. prepare() runs doPrepare() once and returns the cached
 * AudioInfo afterwards, and seek() forwards to seekTo().
 */
package com.tencent.calvaza.audio.player.track;

import android.media.MediaFormat;

import com.tencent.calvaza.audio.player.AudioInfo;

import java.io.Closeable;
import java.io.IOException;

/**
 * 音频数据提供者
 */
public abstract class AudioProvider implements Closeable {
    protected OnFormatChangedListener mFormatChangedListener;

    private AudioInfo mAudioInfo = null;

    protected abstract AudioInfo doPrepare() throws IOException;

    protected abstract float offsetPercent();

    protected abstract long offset();

    /**
     * 读取音频PCM原始数据，返回读取的字节数或-1代表流的末尾
     *
     * @param buf    读入的数组
     * @param length 读取的最大长度
     */
    protected abstract int readPCMData(byte[] buf, int length) throws IOException;

    protected abstract boolean seekTo(long milliSec);

    public final AudioInfo prepare() throws IOException {
        // If doPrepare() throws, the cache stays null, so the next prepare() retries. A successful
        // result is returned unchanged on every later call.
        return mAudioInfo != null ? mAudioInfo : (mAudioInfo = doPrepare());
    }

    public final boolean seek(long milliSec) {
        return seekTo(milliSec);
    }

    public void setFormatChangedListener(OnFormatChangedListener listener) {
        mFormatChangedListener = listener;
    }

    /**
     * 判断从当前offset的数据是否已经缓存好
     *
     * @param offset 想要播放的offset
     * @return true已经缓存
     */
    public abstract boolean isDataBuffered(long offset);

    public interface OnFormatChangedListener {
        void onFormatChanged(MediaFormat format);
    }
}
