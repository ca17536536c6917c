/*
 * Stetho dumpapp plugin, selected by the name "watcher", that lists the shared
 * Watchers.instance.consumers map. For each watcher type it prints the simple class name, then one
 * line per watcher key held by that type's consumer. Types are listed alphabetically.
 */
package moai.core.watcher;

import com.facebook.stetho.dumpapp.DumpException;
import com.facebook.stetho.dumpapp.DumperContext;
import com.facebook.stetho.dumpapp.DumperPlugin;

import d.c.b.b.WatcherConsumer;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import rx.Subscription;

public class WatcherDumper implements DumperPlugin {

  public WatcherDumper() {
  }

  @Override
  public void dump(DumperContext context) throws DumpException {
    final PrintStream stdout = context.getStdout();
    Map<Class<? extends Watchers.Watcher>, WatcherConsumer<Watchers.Watcher, Subscription>> consumers = Watchers.instance.consumers;
    // A TreeSet ordered by simple name keeps one of any entries that compare equal, so two watcher
    // types with the same simple name in different packages print as one.
    Set<Map.Entry<Class<? extends Watchers.Watcher>, WatcherConsumer<Watchers.Watcher, Subscription>>> sortedEntries = new TreeSet<Map.Entry<Class<? extends Watchers.Watcher>, WatcherConsumer<Watchers.Watcher, Subscription>>>(new Comparator<Map.Entry<Class<? extends Watchers.Watcher>, WatcherConsumer<Watchers.Watcher, Subscription>>>() {
      @Override
      public int compare(Map.Entry<Class<? extends Watchers.Watcher>, WatcherConsumer<Watchers.Watcher, Subscription>> o1, Map.Entry<Class<? extends Watchers.Watcher>, WatcherConsumer<Watchers.Watcher, Subscription>> o2) {
        String name1 = o1.getKey().getSimpleName();
        String name2 = o2.getKey().getSimpleName();
        return name1.compareTo(name2);
      }
    });
    sortedEntries.addAll(consumers.entrySet());
    for (Map.Entry<Class<? extends Watchers.Watcher>, WatcherConsumer<Watchers.Watcher, Subscription>> entry : sortedEntries) {
      stdout.println(entry.getKey().getSimpleName() + ":");
      Set<Watchers.Watcher> watchers = entry.getValue().getWatchers().keySet();
      for (Watchers.Watcher watcher : watchers) {
        // Prints the identity hash in hex and the canonical name, e.g. "  [1a2b] pkg.MyWatcher";
        // an anonymous watcher class has no canonical name and prints "null".
        stdout.println(String.format("  [%s] %s",
          Integer.toHexString(System.identityHashCode(watcher)),
          watcher.getClass().getCanonicalName()));
      }
    }
  }

  @Override
  public String getName() {
    // The command name that dumpapp matches to pick this plugin.
    return "watcher";
  }

}
