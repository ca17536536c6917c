// Stand-in for the moai framework's IntFeatureWrapper (the maker's, not served): written from the project's callers.
package moai.feature.wrapper;

import moai.feature.Feature;
import moai.feature.FeatureStorage;
import moai.feature.Groups;

/** An int feature; see {@link IndexedFeatureWrapper}. */
public abstract class IntFeatureWrapper<F extends Feature> extends IndexedFeatureWrapper<F, Integer> {

    protected IntFeatureWrapper(FeatureStorage storage, String key, int defaultValue, Class<?> featureClass,
                                int count, String alias, Groups group) {
        super(storage, key, defaultValue, featureClass, count, alias, group);
    }

    /** The stored value {@code value} stands for option {@code index}, implemented by {@code cls}. */
    protected final void mapIndex(int value, int index, Class<?> cls) {
        putIndex(value, index, cls);
    }

    @Override
    public Class<?> type() {
        return int.class;
    }

    @Override
    public Integer storageValue() {
        return storage.getInt(key, defaultValue);
    }

    @Override
    public void store(Object value) {
        int v;
        if (value instanceof Number) {
            v = ((Number) value).intValue();
        } else if (value instanceof Boolean) {
            v = (Boolean) value ? 1 : 0;
        } else if (value != null) {
            v = (int) Double.parseDouble(value.toString().trim());
        } else {
            v = defaultValue;
        }
        storage.putInt(key, v);
    }
}
