/*
 * Declares the string feature certification_url in the CONFIG group, whose default is an image
 * address for certification information.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureCertificationUrl;

import moai.feature.wrapper.StringFeatureWrapper;

public final class FeatureCertificationUrlWrapper extends StringFeatureWrapper<FeatureCertificationUrl> {
    public FeatureCertificationUrlWrapper(FeatureStorage featureStorage, Class cls) {
        super(featureStorage, "certification_url", "https://download.example/pkg/105/image/certification.png", cls, 0, "认证信息url", Groups.CONFIG);
    }

    protected void initializeIndex() {
    }
}
