// Stand-in for the moai framework's GotoBackgroundWatcher (the maker's, not served): written from the project's callers.
package moai.core.utilities.appstate;

import moai.core.watcher.Watchers;

/** Told when the app's last activity stops (the app goes to the background). */
public interface GotoBackgroundWatcher extends Watchers.Watcher {
    void onGotoBackground();
}
