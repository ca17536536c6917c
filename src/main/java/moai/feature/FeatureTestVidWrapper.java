/*
 * Defines a boolean switch keyed is_test_vid, false by default and placed in the FEATURE group.
 * Its feature type is FeatureTestVid from the debug package.
 */
package moai.feature;

import com.tencent.calvaza.feature.debug.FeatureTestVid;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureTestVidWrapper extends BooleanFeatureWrapper
{
    public FeatureTestVidWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "is_test_vid",
                false,
                class_,
                "测试号VID白名单",
                Groups.FEATURE,
                false);
    }

    /**
     * Ignores defaultValue and gives back null.
     */
    @Override
    protected FeatureTestVid createInstance(boolean defaultValue)
    {
        return null;
    }
}
