// Stand-in for the moai framework's FeaturesFactoryList (the maker's, not served): written from the project's callers.
package moai.feature;

import moai.feature.wrapper.FeatureWrapper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Asks its factories in order; the first that knows a feature makes its wrapper. */
public class FeaturesFactoryList implements FeaturesFactory {
    private final List<FeaturesFactory> mFactories;

    public FeaturesFactoryList(List<FeaturesFactory> factories) {
        mFactories = new ArrayList<FeaturesFactory>(factories);
    }

    @Override
    public FeatureWrapper<?, ?> create(Class<? extends Feature> featureClass, FeatureStorage storage) {
        for (FeaturesFactory factory : mFactories) {
            FeatureWrapper<?, ?> wrapper = factory.create(featureClass, storage);
            if (wrapper != null) {
                return wrapper;
            }
        }
        return null;
    }

    @Override
    public List<Class<? extends Feature>> features() {
        Set<Class<? extends Feature>> all = new LinkedHashSet<Class<? extends Feature>>();
        for (FeaturesFactory factory : mFactories) {
            all.addAll(factory.features());
        }
        return new ArrayList<Class<? extends Feature>>(all);
    }
}
