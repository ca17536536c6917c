/*
 * Defines the string setting keyed "patch_channels_not_install" in the CONFIG group. It is the
 * channel counterpart of the os and brand patch exclusion strings.
 */
package moai.feature;

import moai.feature.wrapper.StringFeatureWrapper;

@SuppressWarnings("unused")
public final class FeatureNotPatchChannelsWrapper extends StringFeatureWrapper<com.tencent.calvaza.feature.hotfix.FeatureNotPatchChannels> {
    public FeatureNotPatchChannelsWrapper(FeatureStorage storage, Class signEncodedClass) {
        super(storage, "patch_channels_not_install", "", signEncodedClass, 0, "某个渠道不安装patch", moai.feature.Groups.CONFIG);
    }

    /**
     * No index mappings are registered for this setting.
     */
    @Override
    protected void initializeIndex() {

    }
}
