// Stand-in for the moai framework's Features (the maker's, not served): written from the project's callers.
package moai.feature;

import moai.feature.wrapper.FeatureWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The feature switches. {@link #init} gives the storage and the factories (FeatureManager does it
 * at start); until then the values live in memory. Per feature class a wrapper (from
 * src/main/java/moai/feature) knows key, default and type.
 * <ul>
 * <li>{@code get(F.class)}: the value (Boolean, Integer or String);</li>
 * <li>{@code of(F.class)}: the feature's implementation object for the value;</li>
 * <li>{@code set(F.class, v)} / {@code set("key", v)}: stores a value.</li>
 * </ul>
 */
public final class Features {
    private static volatile FeatureStorage sStorage;
    private static volatile FeaturesFactory sFactory;
    private static final Map<Class<?>, FeatureWrapper<?, ?>> sWrappers = new ConcurrentHashMap<Class<?>, FeatureWrapper<?, ?>>();
    private static final Map<String, FeatureWrapper<?, ?>> sByKey = new ConcurrentHashMap<String, FeatureWrapper<?, ?>>();

    private Features() {
    }

    public static synchronized void init(FeatureStorage storage, FeaturesFactory factory) {
        sStorage = storage;
        sFactory = factory;
        sWrappers.clear();
        sByKey.clear();
    }

    private static FeaturesFactory factory() {
        if (sFactory == null) {
            synchronized (Features.class) {
                if (sFactory == null) {
                    sStorage = new MemoryStorage();
                    List<FeaturesFactory> list = new ArrayList<FeaturesFactory>();
                    list.add(new FeaturesFactoryImpl());
                    list.add(new SystemSettingFeaturesFactoryImpl());
                    sFactory = new FeaturesFactoryList(list);
                }
            }
        }
        return sFactory;
    }

    /** The wrapper of a feature class. */
    @SuppressWarnings("unchecked")
    public static <F extends Feature> FeatureWrapper<F, ?> wrapper(Class<F> featureClass) {
        FeatureWrapper<?, ?> wrapper = sWrappers.get(featureClass);
        if (wrapper == null) {
            FeaturesFactory factory = factory();
            wrapper = factory.create(featureClass, sStorage);
            if (wrapper == null) {
                throw new IllegalArgumentException("no feature wrapper for " + featureClass.getName());
            }
            sWrappers.put(featureClass, wrapper);
            sByKey.put(wrapper.key(), wrapper);
        }
        return (FeatureWrapper<F, ?>) wrapper;
    }

    /** The value of the feature: Boolean, Integer or String. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<? extends Feature> featureClass) {
        return (T) wrapper(featureClass).storageValue();
    }

    /** The implementation object of the feature's current value (null when it has none). */
    @SuppressWarnings("unchecked")
    public static <F extends Feature> F of(Class<F> featureClass) {
        return (F) wrapper(featureClass).instance();
    }

    public static void set(Class<? extends Feature> featureClass, Object value) {
        wrapper(featureClass).store(value);
    }

    /** Stores a value by its storage key (as the server sends them); unknown keys are skipped. */
    public static boolean set(String key, Object value) {
        FeatureWrapper<?, ?> wrapper = sByKey.get(key);
        if (wrapper == null) {
            for (Class<? extends Feature> cls : factory().features()) {
                FeatureWrapper<?, ?> w = wrapper(cls);
                if (w.key().equals(key)) {
                    wrapper = w;
                    break;
                }
            }
        }
        if (wrapper == null) {
            return false;
        }
        wrapper.store(value);
        return true;
    }

    /** Whether the feature's value is used as is (an int or text without options). */
    public static boolean isKVFeature(Class<? extends Feature> featureClass) {
        return wrapper(featureClass).isKV();
    }

    /** The feature classes of a group. */
    public static List<Class<? extends Feature>> groupFeatures(Groups group) {
        List<Class<? extends Feature>> out = new ArrayList<Class<? extends Feature>>();
        for (Class<? extends Feature> cls : factory().features()) {
            if (wrapper(cls).group() == group) {
                out.add(cls);
            }
        }
        return Collections.unmodifiableList(out);
    }

    /** All known feature classes. */
    public static List<Class<? extends Feature>> features() {
        return factory().features();
    }

    /** Values kept in memory until {@link #init} gives a storage. */
    static final class MemoryStorage implements FeatureStorage {
        private final Map<String, Object> mValues = new ConcurrentHashMap<String, Object>();

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public boolean getBoolean(String key, boolean defaultValue) {
            Object v = mValues.get(key);
            return v instanceof Boolean ? (Boolean) v : defaultValue;
        }

        @Override
        public int getInt(String key, int defaultValue) {
            Object v = mValues.get(key);
            return v instanceof Integer ? (Integer) v : defaultValue;
        }

        @Override
        public String getString(String key, String defaultValue) {
            Object v = mValues.get(key);
            return v instanceof String ? (String) v : defaultValue;
        }

        @Override
        public void putBoolean(String key, boolean value) {
            mValues.put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            mValues.put(key, value);
        }

        @Override
        public void putString(String key, String value) {
            mValues.put(key, value);
        }
    }
}
