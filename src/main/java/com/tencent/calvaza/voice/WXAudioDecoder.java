package com.tencent.calvaza.voice;

import java.io.Closeable;

/**
 * Bridge to the native silk decoder (libwechatvoicesilk, loaded by WRAudioManager): decodes a silk
 * voice file frame by frame into 16 kHz mono 16-bit PCM.
 */
public class WXAudioDecoder implements Closeable {
    /** The native decoder's handle; 0 when not opened. */
    private long mHandle;

    /** Opens the silk file. */
    public void init(String silkFilePath) {
        mHandle = nativeInit(silkFilePath);
    }

    /** Bytes of PCM one decode call writes. */
    public int computeBufferSize() {
        return nativeComputeBufferSize(mHandle);
    }

    /** Decodes the next frame into buffer: &gt;0 more frames follow, 0 this was the last, &lt;0 error. */
    public int decode(byte[] buffer) {
        return mHandle == 0 ? -1 : nativeDecode(mHandle, buffer);
    }

    @Override
    public void close() {
        if (mHandle != 0) {
            nativeClose(mHandle);
            mHandle = 0;
        }
    }

    private static native long nativeInit(String silkFilePath);

    private static native int nativeComputeBufferSize(long handle);

    private static native int nativeDecode(long handle, byte[] buffer);

    private static native void nativeClose(long handle);
}
