/*
 * Declares the boolean setting "read_time_exchange" in the FEATURE group, true by default,
 * described as exchanging reading time; createInstance returns null for either runtime value.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureReadTimeExchange;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureReadTimeExchangeWrapper extends BooleanFeatureWrapper {
    public FeatureReadTimeExchangeWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "read_time_exchange", true, featureClazz, "阅读时长兑换", Groups.FEATURE, false);
    }

    @Override
    protected FeatureReadTimeExchange createInstance(boolean runtimeValue) {
        return null;
    }
}
