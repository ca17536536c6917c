/*
 * Declares the string feature guest_token in the FEATURE group, defaulting to a fixed token
 * string, with no values mapped to classes.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureGuestToken;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureGuestTokenWrapper extends StringFeatureWrapper<FeatureGuestToken> {
    public FeatureGuestTokenWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "guest_token", "GUEST_TOKEN_PLACEHOLDER", cls, 0, "guest_token", Groups.FEATURE);
    }

    protected void initializeIndex() {
    }
}
