/*
 * Declares the int setting "patch_rule" in CONFIG with default 0, described as the patch rule;
 * initializeIndex does nothing.
 */
package moai.feature;

import com.tencent.calvaza.rfix.FeaturePatchRule;

import moai.feature.wrapper.IntFeatureWrapper;

public final class FeaturePatchRuleWrapper extends IntFeatureWrapper<FeaturePatchRule> {
    public FeaturePatchRuleWrapper(FeatureStorage storage, Class featureClazz) {
        super(storage, "patch_rule", 0, featureClazz, 0, "patch规则", Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
