/*
 * Declares a watcher notified of speed changes per audio id, configured to drop events under
 * backpressure.
 */
package com.tencent.calvaza.lecture;

import moai.core.watcher.Watchers;

@Watchers.Config(backpressureDrop = true)
public interface TTSSpeedWatcher extends Watchers.Watcher {

    /**
     * 倍速被改变时通知
     */
    void speedChange(String audioId, float speed);
}
