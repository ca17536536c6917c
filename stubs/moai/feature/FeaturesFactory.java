// Stand-in for the moai framework's FeaturesFactory (the maker's, not served): written from the project's callers.
package moai.feature;

import moai.feature.wrapper.FeatureWrapper;

import java.util.List;

/** Makes the wrapper of a feature class. */
public interface FeaturesFactory {
    /** The wrapper of the feature over the storage, or null when this factory does not know it. */
    FeatureWrapper<?, ?> create(Class<? extends Feature> featureClass, FeatureStorage storage);

    /** The feature classes this factory knows. */
    List<Class<? extends Feature>> features();
}
