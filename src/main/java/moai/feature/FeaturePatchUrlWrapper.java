/*
 * Defines the string setting keyed "patch_url" in the CONFIG group, with signEncodedClass and 0
 * passed on to StringFeatureWrapper.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeaturePatchUrlWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.hotfix.FeaturePatchUrl> {
    public FeaturePatchUrlWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "patch_url", "", signEncodedClass, 0, "Hotfix Url", moai.feature.Groups.CONFIG);
    }

    /**
     * Empty body, so no index mappings are made.
     */
    @Override
    protected void initializeIndex() {

    }
}
