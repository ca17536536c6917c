/*
 * Declares the FeatureJsApiDomainCheck switch, keyed "jsapi_domain_check" in group FEATURE,
 * passing true first and false as the final boolean.
 */
package moai.feature;

import com.tencent.calvaza.feature.FeatureJsApiDomainCheck;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureJsApiDomainCheckWrapper extends BooleanFeatureWrapper {
    public FeatureJsApiDomainCheckWrapper(FeatureStorage storage, Class cls) {
        super(storage, "jsapi_domain_check", true, cls, "JsApi 调用检查域名", Groups.FEATURE, false);
    }

    /**
     * Returns null for either flag value, so no instance is built.
     */
    @Override
    protected FeatureJsApiDomainCheck createInstance(boolean z) {
        return null;
    }
}
