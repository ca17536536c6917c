// Stand-in for the moai framework's SystemSettingFeaturesFactoryImpl (the maker's, not served): written from the project's callers.
package moai.feature;

import moai.feature.wrapper.FeatureWrapper;

import java.util.Collections;
import java.util.List;

/**
 * The second factory the app installs: it serves a feature that the generated table does not list
 * by the wrappers' naming rule (moai.feature.&lt;FeatureSimpleName&gt;Wrapper, constructed with the
 * storage and the feature class).
 */
public class SystemSettingFeaturesFactoryImpl implements FeaturesFactory {
    @Override
    public FeatureWrapper<?, ?> create(Class<? extends Feature> featureClass, FeatureStorage storage) {
        return FeaturesFactoryImpl.construct("moai.feature." + featureClass.getSimpleName() + "Wrapper",
                featureClass, storage);
    }

    @Override
    public List<Class<? extends Feature>> features() {
        return Collections.emptyList();
    }
}
