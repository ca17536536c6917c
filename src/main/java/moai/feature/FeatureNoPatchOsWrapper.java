/*
 * Defines the string setting keyed "patch_os_not_install" in the CONFIG group. It is one of three
 * patch exclusion strings, alongside the brand and channel settings.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureNoPatchOsWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.hotfix.FeatureNoPatchOs> {
    public FeatureNoPatchOsWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "patch_os_not_install", "", signEncodedClass, 0, "某个os不安装patch", moai.feature.Groups.CONFIG);
    }

    /**
     * Registers no index mappings.
     */
    @Override
    protected void initializeIndex() {

    }
}
