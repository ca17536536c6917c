/*
 * Declares the boolean feature "checkErrorPage" with default false in group CONFIG, last boolean
 * argument true.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureCheckErrorPage;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureCheckErrorPageWrapper extends BooleanFeatureWrapper {

    public FeatureCheckErrorPageWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "checkErrorPage", false, proxy, "页面错误检测开关",
                Groups.CONFIG, true);
    }

    /**
     * Returns null for either value, so no implementation object is produced.
     */
    @Override
    protected FeatureCheckErrorPage createInstance(boolean value) {
        return null;
    }
}
