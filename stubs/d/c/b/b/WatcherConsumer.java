// Stand-in for the moai framework's watcher consumer (the maker's, not served; the callers name it under this minified package): written from the project's callers.
package d.c.b.b;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The watchers bound to one watcher interface, each with the handle (a subscription) that
 * delivers the interface's calls to it. Used by moai.core.watcher.Watchers.
 */
public class WatcherConsumer<W, S> {
    private final Map<W, S> mWatchers = Collections.synchronizedMap(new LinkedHashMap<W, S>());

    /** The bound watchers and their handles (a live, synchronized view). */
    public Map<W, S> getWatchers() {
        return mWatchers;
    }

    public S put(W watcher, S handle) {
        return mWatchers.put(watcher, handle);
    }

    public S remove(W watcher) {
        return mWatchers.remove(watcher);
    }

    public boolean contains(W watcher) {
        return mWatchers.containsKey(watcher);
    }

    public int size() {
        return mWatchers.size();
    }
}
