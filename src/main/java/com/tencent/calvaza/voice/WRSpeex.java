package com.tencent.calvaza.voice;

/**
 * Bridge to the app's native audio library (libwraudio, loaded by WRAudioManager): Speex noise
 * suppression of a recorded PCM file.
 */
public class WRSpeex {
    private WRSpeex() {
    }

    /** Writes a noise-suppressed copy of the 16 kHz mono PCM file; true on success. */
    public static native boolean noiseSuppress(String srcPCMPath, String destPCMPath);
}
