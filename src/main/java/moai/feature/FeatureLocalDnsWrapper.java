/*
 * Declares the FeatureLocalDns string setting, keyed "localDns" and placed in group DEBUG rather
 * than CONFIG, passing an empty string.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureLocalDns;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureLocalDnsWrapper extends StringFeatureWrapper<FeatureLocalDns> {
    public FeatureLocalDnsWrapper(FeatureStorage storage, Class cls) {
        super(storage, "localDns", "", cls, 0, "本地Dns解析", Groups.DEBUG);
    }

    /**
     * The override has an empty body, so no index setup happens here.
     */
    @Override
    protected void initializeIndex() {
    }
}
