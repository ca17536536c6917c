// Stand-in for part of the moai framework's feature wrappers (the maker's, not served): written from the project's callers.
package moai.feature.wrapper;

import moai.feature.Feature;
import moai.feature.FeatureStorage;
import moai.feature.Groups;

import java.util.Map;
import java.util.TreeMap;

/**
 * A value feature (int or text). With options (count above 0) each option value is mapped by
 * {@code mapIndex(value, index, Class)} to the feature's implementation class; without, the value
 * is used as is (a key-value feature).
 */
public abstract class IndexedFeatureWrapper<F extends Feature, V> extends FeatureWrapper<F, V> {
    protected final int count;
    private final Map<Integer, Object> mIndexToValue = new TreeMap<Integer, Object>();
    private final Map<Integer, Class<?>> mIndexToClass = new TreeMap<Integer, Class<?>>();
    private volatile boolean mIndexed;

    protected IndexedFeatureWrapper(FeatureStorage storage, String key, V defaultValue, Class<?> featureClass,
                                    int count, String alias, Groups group) {
        super(storage, key, defaultValue, featureClass, alias, group);
        this.count = count;
    }

    /** Declares the options by {@code mapIndex} calls. */
    protected abstract void initializeIndex();

    protected final void putIndex(Object value, int index, Class<?> cls) {
        mIndexToValue.put(index, value);
        mIndexToClass.put(index, cls);
    }

    private void ensureIndex() {
        if (!mIndexed) {
            synchronized (this) {
                if (!mIndexed) {
                    initializeIndex();
                    mIndexed = true;
                }
            }
        }
    }

    @Override
    public boolean isKV() {
        ensureIndex();
        return mIndexToClass.isEmpty();
    }

    private Integer indexOfValue(Object value) {
        for (Map.Entry<Integer, Object> e : mIndexToValue.entrySet()) {
            if (e.getValue().equals(value)) {
                return e.getKey();
            }
        }
        return null;
    }

    private Integer currentIndex() {
        ensureIndex();
        Integer index = indexOfValue(storageValue());
        if (index == null) {
            index = indexOfValue(defaultValue);
        }
        return index;
    }

    @Override
    public F instance() {
        Integer index = currentIndex();
        return index == null ? null : FeatureWrapper.<F>newInstance(mIndexToClass.get(index));
    }

    @Override
    public F next() {
        ensureIndex();
        if (mIndexToClass.isEmpty()) {
            return null;
        }
        Integer index = currentIndex();
        Integer nextIndex = null;
        for (Integer i : mIndexToClass.keySet()) {
            if (index == null || i > index) {
                nextIndex = i;
                break;
            }
        }
        if (nextIndex == null) {
            nextIndex = mIndexToClass.keySet().iterator().next();
        }
        return FeatureWrapper.<F>newInstance(mIndexToClass.get(nextIndex));
    }

    @Override
    public void storeInstance(Object instance) {
        ensureIndex();
        if (instance == null) {
            throw new IllegalArgumentException("null is no value of " + key);
        }
        for (Map.Entry<Integer, Class<?>> e : mIndexToClass.entrySet()) {
            if (e.getValue() == instance.getClass() || e.getValue().isInstance(instance)) {
                store(mIndexToValue.get(e.getKey()));
                return;
            }
        }
        throw new IllegalArgumentException(instance + " is no value of " + key);
    }
}
