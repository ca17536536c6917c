/*
 * Defines the boolean setting keyed "patch_not_install_rule" with false as its value in the CONFIG
 * group. It sits alongside the three patch exclusion string settings.
 */
package moai.feature;

import moai.feature.wrapper.BooleanFeatureWrapper;

@SuppressWarnings("unused")
public final class FeaturePatchRuleOrWrapper extends BooleanFeatureWrapper {
    public FeaturePatchRuleOrWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "patch_not_install_rule", false, signEncodedClass, "几个不安装patch规则", moai.feature.Groups.CONFIG, false);
    }

    /**
     * Returns null for both true and false.
     */
    @Override
    protected com.tencent.calvaza.feature.hotfix.FeaturePatchRuleOr createInstance(boolean newValue) {
        return null;
    }
}
