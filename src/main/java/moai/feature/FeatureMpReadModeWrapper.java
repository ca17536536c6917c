/*
 * Defines the boolean setting keyed "mpReadMode" with false as its value. It is placed in the
 * CONFIG group rather than FEATURE, with a false closing flag.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureMpReadModeWrapper extends BooleanFeatureWrapper {
    public FeatureMpReadModeWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "mpReadMode", false, signEncodedClass, "公众号ReadMode", moai.feature.Groups.CONFIG, false);
    }

    /**
     * Yields null for either value of the flag.
     */
    @Override
    protected com.tencent.calvaza.feature.FeatureMpReadMode createInstance(boolean newValue) {
        return null;
    }
}
