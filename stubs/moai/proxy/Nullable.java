// Stand-in for the moai framework's proxy Nullable (the maker's, not served): written from the project's callers.
package moai.proxy;

/**
 * A reference that is never null to its readers: until something is set, {@link #get()} gives
 * an object of the interface whose methods do nothing (see Reflections.defaults).
 */
public class Nullable<T> {
    private final T mDefaults;
    private volatile T mValue;

    public Nullable(Class<T> cls) {
        mDefaults = Reflections.defaults(cls);
    }

    public T get() {
        T value = mValue;
        return value != null ? value : mDefaults;
    }

    public void set(T value) {
        mValue = value;
    }

    public boolean isNull() {
        return mValue == null;
    }
}
