/*
 * Declares the boolean feature first_node_no_margin in the FEATURE group, on by default, so each
 * page's first paragraph gets no top margin.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureFirstNodeNoMargin;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureFirstNodeNoMarginWrapper extends BooleanFeatureWrapper {
    public FeatureFirstNodeNoMarginWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "first_node_no_margin", true, cls, "每页第一段不要topMargin", Groups.FEATURE, false);
    }

    protected FeatureFirstNodeNoMargin createInstance(boolean value) {
        return null;
    }
}
