/*
 * Declares the FeatureHttpDNS3 switch as a boolean feature keyed "http_dns3" in group CONFIG, with
 * its label matching the key text.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureHttpDNS3;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureHttpDNS3Wrapper extends BooleanFeatureWrapper {
    public FeatureHttpDNS3Wrapper(FeatureStorage storage, Class cls) {
        super(storage, "http_dns3", false, cls, "HTTP_DNS3", Groups.CONFIG, false);
    }

    /**
     * Returns null whether the flag is true or false.
     */
    @Override
    protected FeatureHttpDNS3 createInstance(boolean z) {
        return null;
    }
}
