/*
 * Watcher callback that asks listeners to show the guest login dialog, configured with
 * backpressureDrop enabled.
 */
package com.tencent.calvaza.login;

import moai.core.watcher.Watchers;

@Watchers.Config(
        backpressureDrop = true
)
public interface GuestModeWatcher extends Watchers.Watcher {
    void showGuestLoginDialog();
}
