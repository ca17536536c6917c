// Stand-in for the moai framework's BooleanFeatureWrapper (the maker's, not served): written from the project's callers.
package moai.feature.wrapper;

import moai.feature.Feature;
import moai.feature.FeatureStorage;
import moai.feature.Groups;

/** An on/off switch; createInstance maps the value to the feature's object (or null). */
public abstract class BooleanFeatureWrapper<F extends Feature> extends FeatureWrapper<F, Boolean> {
    private final boolean mSticky;

    /**
     * @param sticky the last flag of the generated wrappers; kept and reported by {@link #isSticky()}
     */
    protected BooleanFeatureWrapper(FeatureStorage storage, String key, boolean defaultValue, Class<?> featureClass,
                                    String alias, Groups group, boolean sticky) {
        super(storage, key, defaultValue, featureClass, alias, group);
        mSticky = sticky;
    }

    public boolean isSticky() {
        return mSticky;
    }

    protected abstract Object createInstance(boolean value);

    @Override
    public Class<?> type() {
        return boolean.class;
    }

    @Override
    public Boolean storageValue() {
        return storage.getBoolean(key, defaultValue);
    }

    @Override
    public void store(Object value) {
        boolean v;
        if (value instanceof Boolean) {
            v = (Boolean) value;
        } else if (value instanceof Number) {
            v = ((Number) value).intValue() != 0;
        } else if (value != null) {
            String s = value.toString().trim();
            v = s.equalsIgnoreCase("true") || s.equals("1");
        } else {
            v = defaultValue;
        }
        storage.putBoolean(key, v);
    }

    @Override
    public boolean isKV() {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public F instance() {
        return (F) createInstance(storageValue());
    }

    @Override
    @SuppressWarnings("unchecked")
    public F next() {
        return (F) createInstance(!storageValue());
    }

    @Override
    public void storeInstance(Object instance) {
        for (boolean v : new boolean[]{!storageValue(), storageValue()}) {
            Object made = createInstance(v);
            if (made == null ? instance == null : instance != null && made.getClass() == instance.getClass()) {
                storage.putBoolean(key, v);
                return;
            }
        }
        throw new IllegalArgumentException(instance + " is no value of " + key);
    }
}
