// Stand-in for the moai framework's FeatureWrapper (the maker's, not served): written from the project's callers.
package moai.feature.wrapper;

import moai.feature.Feature;
import moai.feature.FeatureStorage;
import moai.feature.Groups;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * One feature switch: its storage key, default value, the feature class, a readable alias and its
 * group. The value is read from and written to the storage; {@link #instance()} turns the value
 * into the feature's implementation object where the feature has one.
 */
public abstract class FeatureWrapper<F extends Feature, V> {
    protected final FeatureStorage storage;
    protected final String key;
    protected final V defaultValue;
    protected final Class<F> featureClass;
    protected final String alias;
    protected final Groups group;

    @SuppressWarnings("unchecked")
    protected FeatureWrapper(FeatureStorage storage, String key, V defaultValue, Class<?> featureClass,
                             String alias, Groups group) {
        this.storage = storage;
        this.key = key;
        this.defaultValue = defaultValue;
        this.featureClass = (Class<F>) featureClass;
        this.alias = alias;
        this.group = group == null ? Groups.NONE : group;
    }

    public String key() {
        return key;
    }

    /** The key the value is stored under (the same as key()). */
    public String storageKey() {
        return key();
    }

    public String alias() {
        return alias;
    }

    public Groups group() {
        return group;
    }

    public Class<F> featureClass() {
        return featureClass;
    }

    public V defaultValue() {
        return defaultValue;
    }

    /** The value type: boolean.class, int.class or String.class. */
    public abstract Class<?> type();

    /** The value in the storage (the default when none was stored). */
    public abstract V storageValue();

    /** Stores a value, converted to this wrapper's type (a number, "true", ...). */
    public abstract void store(Object value);

    /** Whether the value is used as is (not through implementation objects). */
    public abstract boolean isKV();

    /** The implementation object of the current value, or null when the feature has none. */
    public abstract F instance();

    /** The implementation object after the current one (for stepping through the values). */
    public abstract F next();

    /** Stores the value whose implementation object is of the given object's class. */
    public abstract void storeInstance(Object instance);

    /** The shared object of a Kotlin object class, else a new one by the no-argument constructor. */
    @SuppressWarnings("unchecked")
    protected static <T> T newInstance(Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Field instance = cls.getDeclaredField("INSTANCE");
            if (Modifier.isStatic(instance.getModifiers())) {
                instance.setAccessible(true);
                return (T) instance.get(null);
            }
        } catch (NoSuchFieldException ignored) {
            // a plain class
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        try {
            Constructor<?> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            return (T) ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot make " + cls.getName(), e);
        }
    }

    @Override
    public String toString() {
        return alias + "(" + key + ")=" + storageValue();
    }
}
