/*
 * Declares the boolean feature allow_request_check_ssl in the CONFIG group, on by default,
 * labelled as letting network requests check SSL.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureAllowRequestCheckSSL;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureAllowRequestCheckSSLWrapper extends BooleanFeatureWrapper {
    public FeatureAllowRequestCheckSSLWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "allow_request_check_ssl", true, cls, "允许network request检查ssl", Groups.CONFIG, false);
    }

    protected FeatureAllowRequestCheckSSL createInstance(boolean value) {
        return null;
    }
}
