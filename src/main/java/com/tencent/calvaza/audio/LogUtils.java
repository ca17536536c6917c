/*
 * Gives the audio code one logging entry point that forwards to the ELog.INSTANCE singleton. log
 * and tts pass level, tag, message and an optional Throwable straight through, while the logReport
 * and logOss methods send report strings. logCache has an empty body, so cache codes passed to it
 * are dropped.
 */
package com.tencent.calvaza.audio;

import androidx.annotation.NonNull;

import com.tencent.calvaza.easylog.ELog;

public class LogUtils {
    /**
     * These values are the type argument for logCache, which currently discards them.
     */
    public static final int CACHE_MISS = 0;
    public static final int CACHE_HIT = 1;
    public static final int CACHE_MISS_TINY = 2;
    public static final int CACHE_HIT_TINY = 3;
    public static final int CACHE_PLAY_MISS = 4;
    public static final int CACHE_PLAY_HIT = 5;

    public static final long REAL_TIME_AUDIO_PLAY_FAILED               = 41747;

    public static final String OSS_ITEM_PLAYER_UNKNOWN_ERROR   = "player_unknown_error";
    public static final String OSS_ITEM_MEDIA_UNSUPPORTED      = "extractor_sniff_unsupported";
    public static final String OSS_ITEM_EXTRACTOR_SNIFF_FAILED = "extractor_sniff_failed";

    public static void logCache(String name, int type) {
    }

    public static void log(int level, @NonNull String tag, @NonNull String msg) {
        ELog.INSTANCE.log(level, tag, msg);
    }

    public static void log(int level, @NonNull String tag, @NonNull String msg, Throwable t) {
        ELog.INSTANCE.log(level, tag, msg, t);
    }

    public static void logReport(@NonNull String msg) {
        ELog.INSTANCE.report(msg);
    }

    public static void logReport(@NonNull String msg, @NonNull Throwable t) {
        ELog.INSTANCE.report(msg, t);
    }

    public static void tts(int level, @NonNull String tag, @NonNull String msg) {
        ELog.INSTANCE.tts(level, tag, msg);
    }

    public static void tts(int level, @NonNull String tag, @NonNull String msg, Throwable t) {
        ELog.INSTANCE.tts(level, tag, msg, t);
    }

    /**
     * Prefixes the text with itemName: before reporting it, so it can be used with the OSS_ITEM_
     * constants.
     */
    public static void logOss(@NonNull String error) {
        ELog.INSTANCE.report("itemName:" + error);
    }

    /**
     * The two parts are joined directly, giving a string like
     * itemName:player_unknown_errorerrMsg:details.
     */
    public static void logOssTrack(@NonNull String itemName, @NonNull String errMsg) {
        ELog.INSTANCE.report("itemName:" + itemName + "errMsg:" + errMsg);
    }

    /**
     * The numeric value is forwarded unchanged to ELog.logRealTime.
     */
    public static void logOssRealTime(long value) {
        ELog.INSTANCE.logRealTime(value);
    }
}
