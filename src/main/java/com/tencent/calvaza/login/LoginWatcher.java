/*
 * Watcher callback that listeners implement to react to a successful login.
 */
package com.tencent.calvaza.login;

import moai.core.watcher.Watchers;

public interface LoginWatcher extends Watchers.Watcher {
    void loginSuccess();
}
