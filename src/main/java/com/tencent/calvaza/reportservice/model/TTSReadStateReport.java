/*
 * Pools read time in one lazily created shared instance and, once the pool reaches 60, keeps only
 * the remainder.
 */
package com.tencent.calvaza.reportservice.model;

import java.util.concurrent.atomic.AtomicLong;

public class TTSReadStateReport {
    private static volatile TTSReadStateReport instance;
    private static final int MIN_REPORT_TTS_TIME = 60;

    private AtomicLong ttsTimePool = new AtomicLong();

    public static TTSReadStateReport getReport() {
        if (instance == null) {
            synchronized (TTSReadStateReport.class) {
                if (instance == null) {
                    return instance = new TTSReadStateReport();
                }
            }
        }
        return instance;
    }

    public void reportTTSReadTime(long time) {
        // Example: a pool of 50 plus 25 gives 75, which is at least 60, so the pool becomes 75 %
        // 60 = 15.
        if (ttsTimePool.addAndGet(time) < MIN_REPORT_TTS_TIME) {
            return;
        }
        long min = ttsTimePool.get() / 60l;
        ttsTimePool.set(ttsTimePool.get() % MIN_REPORT_TTS_TIME);
    }
}
