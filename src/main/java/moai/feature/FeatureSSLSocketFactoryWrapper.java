/*
 * Defines a boolean switch keyed ignore_ssl_error_new, false by default and in the FEATURE group.
 * It is linked to FeatureSSLSocketFactory in the network package.
 */
package moai.feature;

import com.tencent.calvaza.feature.network.FeatureSSLSocketFactory;

import moai.feature.wrapper.BooleanFeatureWrapper;

public final class FeatureSSLSocketFactoryWrapper extends BooleanFeatureWrapper
{
    public FeatureSSLSocketFactoryWrapper(FeatureStorage featureStorage, Class class_)
    {
        super(
                featureStorage,
                "ignore_ssl_error_new",
                false,
                class_,
                "忽略 SSL 错误",
                Groups.FEATURE,
                false);
    }

    /**
     * Yields null, and defaultValue is not consulted.
     */
    @Override
    protected FeatureSSLSocketFactory createInstance(boolean defaultValue)
    {
        return null;
    }
}
