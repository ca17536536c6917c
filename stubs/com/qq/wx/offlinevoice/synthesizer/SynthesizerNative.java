// Stand-in for the offline voice synthesizer's SynthesizerNative (the maker's native TTS engine, not
// served): a plain stand-in without the engine. It keeps the settings it is given, but it has no
// voice model, so synthesize() always answers -1 (failed) and produces no samples; the callers then
// report the failure and use their other voice.
package com.qq.wx.offlinevoice.synthesizer;

public final class SynthesizerNative {
    private static boolean initialized;
    private static byte[] voiceName;
    private static float speed;
    private static float volume;
    private static byte[] pendingText;

    private SynthesizerNative() {
    }

    public static synchronized int init(byte[] resPath) {
        initialized = resPath != null && resPath.length > 0;
        return initialized ? 0 : -1;
    }

    public static synchronized void destroy() {
        initialized = false;
        pendingText = null;
    }

    public static synchronized int setVoiceName(String name) {
        voiceName = name == null ? null : name.getBytes();
        return 0;
    }

    public static synchronized int setSpeed(float level) {
        speed = level;
        return 0;
    }

    public static synchronized int setVolume(float level) {
        volume = level;
        return 0;
    }

    public static synchronized int prepareUTF8(byte[] text) {
        pendingText = text;
        return initialized ? 0 : -1;
    }

    public static synchronized void reset() {
        pendingText = null;
    }

    /** Writes no samples: valueInfo[0] is set to 0 and the answer is -1. */
    public static synchronized int synthesize(short[] buffer, int maxLength, int[] valueInfo, int flag) {
        if (valueInfo != null && valueInfo.length > 0) {
            valueInfo[0] = 0;
        }
        pendingText = null;
        return -1;
    }
}
