// Stand-in for the performance-monitor SDK's dynamic-config interface under the minified name the callers
// use (d.g.e.a.a; the maker's SDK, not served): written from the project's callers. The SDK asks its
// config for a value by key, passing the value it uses when the config has none.
package d.g.e.a;

public interface a {
    String get(String key, String defStr);

    int get(String key, int defInt);

    long get(String key, long defLong);

    boolean get(String key, boolean defBool);

    float get(String key, float defFloat);
}
