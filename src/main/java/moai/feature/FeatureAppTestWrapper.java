/*
 * Declares the boolean feature "logic_test" with default false in group CONFIG, last boolean
 * argument false.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureAppTest;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureAppTestWrapper extends BooleanFeatureWrapper {

    public FeatureAppTestWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "logic_test", false, proxy, "测试开关",
                Groups.CONFIG, false);
    }

    /**
     * Returns null for both values; nothing is built per value.
     */
    @Override
    protected FeatureAppTest createInstance(boolean value) {
        return null;
    }
}
