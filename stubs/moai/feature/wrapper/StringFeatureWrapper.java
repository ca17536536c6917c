// Stand-in for the moai framework's StringFeatureWrapper (the maker's, not served): written from the project's callers.
package moai.feature.wrapper;

import moai.feature.Feature;
import moai.feature.FeatureStorage;
import moai.feature.Groups;

/** A text feature; see {@link IndexedFeatureWrapper}. */
public abstract class StringFeatureWrapper<F extends Feature> extends IndexedFeatureWrapper<F, String> {

    protected StringFeatureWrapper(FeatureStorage storage, String key, String defaultValue, Class<?> featureClass,
                                   int count, String alias, Groups group) {
        super(storage, key, defaultValue, featureClass, count, alias, group);
    }

    protected final void mapIndex(String value, int index, Class<?> cls) {
        putIndex(value, index, cls);
    }

    @Override
    public Class<?> type() {
        return String.class;
    }

    @Override
    public String storageValue() {
        return storage.getString(key, defaultValue);
    }

    @Override
    public void store(Object value) {
        if (value == null) {
            storage.putString(key, defaultValue);
        } else if (value instanceof String) {
            storage.putString(key, (String) value);
        } else {
            storage.putString(key, com.alibaba.fastjson.JSON.toJSONString(value));
        }
    }
}
