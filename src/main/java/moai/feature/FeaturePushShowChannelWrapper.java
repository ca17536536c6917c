/*
 * Declares the boolean setting "push_show_channel" in the FEATURE group, false by default,
 * described as showing the push channel type; createInstance returns null for either value.
 */
package moai.feature;

import com.tencent.calvaza.push.feature.FeaturePushShowChannel;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeaturePushShowChannelWrapper extends BooleanFeatureWrapper {
    public FeaturePushShowChannelWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "push_show_channel", false, featureClazz, "Push显示渠道类型", Groups.FEATURE, false);
    }

    @Override
    protected FeaturePushShowChannel createInstance(boolean runtimeValue) {
        return null;
    }
}
