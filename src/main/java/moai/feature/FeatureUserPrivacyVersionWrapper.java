package moai.feature;

import com.tencent.calvaza.feature.FeatureUserPrivacyVersion;

import moai.feature.wrapper.IntFeatureWrapper;

/**
 * The current version of the user privacy terms. FeatureService compares it with the last stored
 * version (-1 when none) and flags a privacy update when it is higher.
 */
public final class FeatureUserPrivacyVersionWrapper extends IntFeatureWrapper<FeatureUserPrivacyVersion> {

    public FeatureUserPrivacyVersionWrapper(FeatureStorage storage, Class<?> proxy) {
        super(storage, "user_privacy_version", 0, proxy, 0, "",
                Groups.CONFIG);
    }

    @Override
    protected void initializeIndex() {
    }
}
