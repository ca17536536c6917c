/*
 * Defines the boolean feature stored under the key "ink_cover". It passes the storage, false as
 * the value, signEncodedClass, a description and the FEATURE group to BooleanFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureInkCoverWrapper extends BooleanFeatureWrapper {
    public FeatureInkCoverWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "ink_cover", false, signEncodedClass, "是否开启Ink封面", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null whether newValue is true or false.
     */
    @Override
    protected com.tencent.calvaza.feature.FeatureInkCover createInstance(boolean newValue) {
        return null;
    }
}
