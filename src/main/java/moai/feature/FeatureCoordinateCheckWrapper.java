/*
 * Registers the reader's coordinate check as a boolean feature under the key coordinate_check, in
 * the FEATURE group, with false as its default and a display label for the switch.
 */
package moai.feature;

import com.tencent.calvaza.reader.util.monitor.FeatureCoordinateCheck;

import moai.feature.wrapper.BooleanFeatureWrapper;

/**
 * The reader's coordinate check (laid-out elements checked against their recorded coordinates),
 * off by default.
 */
public final class FeatureCoordinateCheckWrapper extends BooleanFeatureWrapper
{
    public FeatureCoordinateCheckWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "coordinate_check",
                false,
                class_,
                "阅读器排版坐标校验",
                Groups.FEATURE,
                false);
    }

    @Override
    protected FeatureCoordinateCheck createInstance(boolean defaultValue)
    {
        // Returns null for either value, so this wrapper builds no FeatureCoordinateCheck object
        // of its own.
        return null;
    }
}
