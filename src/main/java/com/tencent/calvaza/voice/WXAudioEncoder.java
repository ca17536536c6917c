package com.tencent.calvaza.voice;

import java.io.Closeable;

/**
 * Bridge to the native silk encoder (libwechatvoicesilk, loaded by WRAudioManager and
 * RecordBaseFragment): the counterpart of WXAudioDecoder. It encodes 16-bit mono PCM into a silk
 * voice file, block by block, as the recorder's upload does before sending a recording.
 */
public class WXAudioEncoder implements Closeable {
    /** The native encoder's handle; 0 when not opened. */
    private long mHandle;

    /** Opens silkFilePath for writing PCM of the given sample rate. False when it cannot be opened. */
    public boolean init(String silkFilePath, int sampleRate) {
        mHandle = nativeInit(silkFilePath, sampleRate);
        return mHandle != 0;
    }

    /** Encodes the first length bytes of pcm: the bytes taken, &lt;0 on error. */
    public int encode(byte[] pcm, int length) {
        return mHandle == 0 ? -1 : nativeEncode(mHandle, pcm, length);
    }

    /** Flushes the last frame and closes the file. */
    @Override
    public void close() {
        if (mHandle != 0) {
            nativeClose(mHandle);
            mHandle = 0;
        }
    }

    private static native long nativeInit(String silkFilePath, int sampleRate);

    private static native int nativeEncode(long handle, byte[] pcm, int length);

    private static native void nativeClose(long handle);
}
