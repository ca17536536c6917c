// Stand-in for the moai framework's GotoForegroundWatcher (the maker's, not served): written from the project's callers.
package moai.core.utilities.appstate;

import moai.core.watcher.Watchers;

/** Told when an activity of the app starts while none was started (back to the foreground). */
public interface GotoForegroundWatcher extends Watchers.Watcher {
    void onGotoForeground();
}
