/*
 * Declares the boolean config feature "reading_fund_can_show" with default false, handing the
 * storage, feature class and label to BooleanFeatureWrapper.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureReadFunShow;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureReadFunShowWrapper extends BooleanFeatureWrapper {

    public FeatureReadFunShowWrapper(FeatureStorage storage, Class clazz) {
        super(storage, "reading_fund_can_show", false, clazz, "读书基金分享显示", Groups.CONFIG, false);
    }

    @Override
    protected final FeatureReadFunShow createInstance(boolean enable) {
        return null;
    }
}
