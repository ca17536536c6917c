/*
 * Defines the boolean feature keyed "reactNativeErrorReport". It passes true as the value, a
 * description, the FEATURE group and a false closing flag.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureReactReportErrorWrapper extends BooleanFeatureWrapper {
    public FeatureReactReportErrorWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "reactNativeErrorReport", true, signEncodedClass, "开启RN错误监控", moai.feature.Groups.FEATURE, false);
    }

    /**
     * Returns null whatever newValue is, so only the flag itself carries the setting.
     */
    @Override
    protected com.tencent.calvaza.feature.FeatureReactReportError createInstance(boolean newValue) {
        return null;
    }
}
