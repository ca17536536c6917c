/*
 * Watcher configured with backpressureDrop; its single callback receives the time left.
 */
package com.tencent.calvaza.lecture;

import moai.core.watcher.Watchers;

@Watchers.Config(backpressureDrop = true)
public interface LectureTimeOffWatcher extends Watchers.Watcher {
    void timeChanged(int timeLeft);
}
