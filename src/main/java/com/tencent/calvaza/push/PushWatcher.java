package com.tencent.calvaza.push;

import moai.core.watcher.Watchers;

/**
 * Per the config, events may be dropped under backpressure.
 */
@Watchers.Config(backpressureDrop = true, once = true, subject = Watchers.Subjects.BEHAVIOR)
public interface PushWatcher extends Watchers.Watcher {

    /**
     * Receives the scheme URL of a push.
     */
    void pushScheme(String schemeUrl);

}
