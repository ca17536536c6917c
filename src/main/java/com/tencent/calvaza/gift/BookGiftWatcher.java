/*
 * Watcher interface with one no-argument callback, configured to drop notifications under
 * backpressure.
 */
package com.tencent.calvaza.gift;

import moai.core.watcher.Watchers;

@Watchers.Config(backpressureDrop = true)
public interface BookGiftWatcher extends Watchers.Watcher{

    void newUnreadGift();

}
