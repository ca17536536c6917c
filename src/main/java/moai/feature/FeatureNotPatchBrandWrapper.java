/*
 * Defines the string setting keyed "patch_brand_not_install" in the CONFIG group. It sits beside
 * the os and channel exclusion strings and the boolean "patch_not_install_rule".
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureNotPatchBrandWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.hotfix.FeatureNotPatchBrand> {
    public FeatureNotPatchBrandWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "patch_brand_not_install", "", signEncodedClass, 0, "某些型号不安装patch", moai.feature.Groups.CONFIG);
    }

    /**
     * Empty, so no mapIndex calls are made.
     */
    @Override
    protected void initializeIndex() {

    }
}
