/*
 * Defines the boolean feature keyed "local_dictionary". It passes false as the value, a
 * description, the FEATURE group and a false closing flag to BooleanFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureLocalDictionaryWrapper extends BooleanFeatureWrapper {
    public FeatureLocalDictionaryWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "local_dictionary", false, signEncodedClass, "本地词典", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null regardless of newValue, so no typed object is built here.
     */
    @Override
    protected com.tencent.calvaza.feature.FeatureLocalDictionary createInstance(boolean newValue) {
        return null;
    }
}
